package Item;

/**
 * Verification code parsed from a login password SMS of the form
 * "Your DineLink login password is ...".
 */

public class VerifySmsMessage {
	
	private String verifyCode;
	
	/**
	 * Constructor of {@link VerifySmsMessage}
	 */
	private VerifySmsMessage() {
		
	}
	
	/**
	 * If the sms message contains "Your DineLink login password is ", the returned
	 * {@link VerifySmsMessage} holds all digits of the message as its verification code.
	 * Otherwise the verification code of the returned object is null.
	 * @param smsMessage
	 * @return VerifySmsMessage SMS message object that its verification code attribute will be null if it is not the valid format
	 */
	
	public static VerifySmsMessage parseString(String smsMessage) 
	{
		VerifySmsMessage vsm = new VerifySmsMessage();
		
		// The match is case-sensitive, and smsMessage must not be null.
		if (smsMessage.contains("Your DineLink login password is ")) 
		{
			// Digits anywhere in the text are joined: "...is 12 34, valid 5 min" gives "12345".
			vsm.verifyCode = smsMessage.replaceAll("\\D+", "");
		}
		return vsm;
	}

	public String getVerifyCode() {
		return verifyCode;
	}

	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}

}
