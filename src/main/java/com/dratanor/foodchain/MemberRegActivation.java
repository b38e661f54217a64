/*
 * Completes a member's activation: the user enters the login ID (phone number), the SMS
 * verification code and a new password twice, and the screen posts them as a doActivation request.
 * On opening, and again after each successful resend, waitForSms shows a pending dialog, registers
 * this activity as the AppManager SMS listener and posts a timeout on handlerUI. An arriving SMS,
 * the manual-input button, the timeout and onDestroy each unregister the listener. Requests run on
 * worker threads through HttpManager, and replies come back in OnHttpResponse, told apart by API
 * name. A successful activation stores the member's login state and opens PreMain.
 */
package com.dratanor.foodchain;

import Abs.AbsActivity;

import Item.VerifySmsMessage;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dratanor.foodchain.manager.AppManager;
import com.dratanor.foodchain.manager.HttpManager;
import com.dratanor.foodchain.manager.MyRunnable;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberRegActivation extends AbsActivity implements View.OnClickListener, HttpManager.OnHttpResponseListener, AppManager.ReceiveSmsListener {
	
	
	/**
	 * These are bound in findViewByID, and onCreate uses them straight after super.onCreate, so
	 * they must be set by then.
	 */
	private Button	button_done_activation,
					button_loginlater,
					button_resendSMS;
	
	private EditText 	edittext_reg_SMS_loginID,
						edittext_reg_SMS_password,
						edittext_reg_new_passowrd1,
						edittext_reg_new_passowrd2;
	
	/** The pending wait's timeout, or null before the first wait. */
	private Runnable smsTimeout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		button_done_activation.setOnClickListener(this);
		button_loginlater.setOnClickListener(this);
		button_resendSMS.setOnClickListener(this);
		
		Bundle tempBundle = getIntent().getExtras();

		// When the screen is opened with extras, as MemberRegPage does with the phone under
		// "loginid", the ID is prefilled and locked; with no extras the field starts empty and
		// stays editable so the user can type it.
		edittext_reg_SMS_loginID.setText(tempBundle == null ? "" : tempBundle.getString("loginid"));
		edittext_reg_SMS_loginID.setEnabled(tempBundle == null);
		
		waitForSms();
	}
	
	private void waitForSms()
	{
		// The dialog's single button lets the user stop waiting and type the code by hand.
		setAlertDialog("", getString(R.string.pending_for_sms), getString(R.string.hand_input),new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Unregister first so a later SMS cannot overwrite a code the user is typing, and
				// the timeout no longer applies.
				AppManager.setReceiveSmsListener(null);
				handlerUI.removeCallbacks(smsTimeout);
				if(lastDialog != null)
				{
					lastDialog.dismiss();
					lastDialog=null;
				}
			}
		});

		// Give up waiting for the verification SMS after four minutes. A new wait replaces the
		// timeout of an earlier one.
		handlerUI.removeCallbacks(smsTimeout);
		smsTimeout = new Runnable() {
			
			@Override
			public void run() {
				// The timeout closes any pending dialog still shown before telling the user that
				// automatic verification failed; the code can still be entered by hand.
				if(lastDialog != null)
				{
					lastDialog.dismiss();
					lastDialog=null;
				}
				setAlertDialog("", getString(R.string.fail_auto_sms_verify), getString(R.string.confirm));
				AppManager.setReceiveSmsListener(null);
			}
		};
		handlerUI.postDelayed(smsTimeout, 240000);
		// The listener is registered last, after the new timeout is in place, so an SMS arriving
		// from here on cancels the current timeout in onReceive.
		AppManager.setReceiveSmsListener(this);
	}

    @Override
	protected void onDestroy() {
    	// Leaving ends the wait, so no SMS or timeout reaches the closed screen.
    	AppManager.setReceiveSmsListener(null);
    	handlerUI.removeCallbacks(smsTimeout);
    	super.onDestroy();
	}

	@Override
	protected void findViewByID() {
		setContentView(R.layout.activity_member_reg_activation);
		
		button_done_activation = (Button)findViewById(R.id.button_done_activation);
		button_loginlater = (Button) findViewById(R.id.button_loginlater);
		button_resendSMS = (Button)findViewById(R.id.button_resendSMS);
		
		
		
		edittext_reg_SMS_loginID = (EditText)findViewById(R.id.edittext_reg_SMS_loginID);
		edittext_reg_SMS_password = (EditText)findViewById(R.id.edittext_reg_SMS_password);
		edittext_reg_new_passowrd1 = (EditText)findViewById(R.id.edittext_reg_new_passowrd1);
		edittext_reg_new_passowrd2 = (EditText)findViewById(R.id.edittext_reg_new_passowrd2);
		
		
	}

	
	/**
	 * Checks run in a fixed order and only the first failure shows a toast: a seven-character ID
	 * such as 9123456 fails the first check, and the code and passwords are not looked at. Lengths
	 * are minimums only, 8 for the ID and 6 for the code and new password. The last check compares
	 * the two password fields exactly, so "abc123" and "abc123 " differ.
	 */
	private boolean verifyActivation() {
		
		boolean verificationResult = false;
		if (edittext_reg_SMS_loginID.getText().length() < 8) {

			setToast(getString(R.string.member_activation_wrong_phone), false);

			
		} else if (edittext_reg_SMS_password.getText().length() < 6) {
			
			setToast(getString(R.string.member_activation_wrong_sms), false);
			
		} else if (edittext_reg_new_passowrd1.getText().toString().length() < 6) {
			
			setToast(getString(R.string.member_activation_new_pw_six), false);
						
		} else if (!(edittext_reg_new_passowrd1.getText().toString().equals(edittext_reg_new_passowrd2.getText().toString()))) {
			
			setToast(getString(R.string.member_activation_new_pw), false);
						
		} else {
			verificationResult = true;
		}
		
		return verificationResult;
	}
	
	/**
	 * The network check comes before field validation. The request runs on a worker thread, and
	 * the progress dialog closes once startConnection returns. The reply arrives in OnHttpResponse
	 * with apiType AppManager.API.doActivation.
	 */
	private void http_doActivation(){
		
		if (AppManager.checkNetwork(this)) {
			
			if (verifyActivation()) {
			
				final HttpManager httpManager = new HttpManager(this);
				httpManager.setOnHttpResponseListener(this);
				
				final ProgressDialog pd;
	            // Indeterminate and not cancelable (last argument false), so it stays up until the
	            // worker dismisses it after startConnection returns.
	            pd = ProgressDialog.show(this, "", "Loading...",true,false);	
				
				final Context activity = this;
				Thread regThread = new Thread (new MyRunnable() {
					
					@Override
					public void run() {
						ArrayList<BasicNameValuePair> postArrayList = 	new ArrayList<BasicNameValuePair>();
						
						// The fields are read on the worker thread when it runs. Only the first
						// password field is sent; the second exists for the equality check.
						String loginid 		= edittext_reg_SMS_loginID.getText().toString();
						String vcode 		= edittext_reg_SMS_password.getText().toString();
						String password 	= edittext_reg_new_passowrd1.getText().toString();
						String pushkey 		= GCMRegistrarCompat.getRegistrationId(activity);
						
						postArrayList.add(new BasicNameValuePair("loginid", loginid));
						postArrayList.add(new BasicNameValuePair("vcode", vcode));
						postArrayList.add(new BasicNameValuePair("platform", "android"));
						postArrayList.add(new BasicNameValuePair("password", password));
						postArrayList.add(new BasicNameValuePair("pushkey", pushkey));
						Log.i("doActivation", "loginid :" + loginid + "platform :android" + "pushkey :" + pushkey);
						
						httpManager.startConnection(AppManager.API.doActivation, postArrayList);
						
						pd.dismiss();
						}
				});
				regThread.start();
				
			}
			
			
		} else {
			setAlertDialog(getString(R.string.dialog_fail), getString(R.string.dialog_no_network), "OK", null);
		}
		
	}
	/**
	 * Uses the same network check as activation, but only the login ID is validated and sent, with
	 * the same 8-character minimum; a short ID shows the need-phone alert rather than a toast.
	 */
	private void resendSMS()
	{
		if (AppManager.checkNetwork(this)) {
			if(edittext_reg_SMS_loginID.getText().toString().length()>=8)
			{
				
				final HttpManager httpManager = new HttpManager(this);
				httpManager.setOnHttpResponseListener(this);
				
				final ProgressDialog pd;
	            pd = ProgressDialog.show(this, "", "Loading...",true,false);	
				Thread regThread = new Thread (new MyRunnable() {
					@Override
					public void run() {
						
					ArrayList<BasicNameValuePair> postArrayList = 	new ArrayList<BasicNameValuePair>();
						
						String loginid 		= edittext_reg_SMS_loginID.getText().toString();
						
						postArrayList.add(new BasicNameValuePair("loginid", loginid));

						httpManager.startConnection(AppManager.API.requestResendSMS, postArrayList);
						
						pd.dismiss();
					}
				});
				regThread.start();
			}
			else
			{
				setAlertDialog(getString(R.string.dialog_fail), getString(R.string.dialog_reg_need_input_tel), "OK", null);
			}
		}			
		else {
			setAlertDialog(getString(R.string.dialog_fail), getString(R.string.dialog_no_network), "OK", null);
		}
	}
	

	@Override
	public void onClick(View v) {
		// Login later closes this screen without activating.
		if(v.equals(button_done_activation)){
			http_doActivation();
		}else if(v.equals(button_loginlater)){
			finish();
		}else if (v.equals(button_resendSMS)) {
			resendSMS();
		}
	}

	@Override
	public void OnHttpResponse(String jsonString,String apiType) {
		JSONObject jsonObject;
		// The two APIs report result differently: resend compares it as a string, activation reads
		// it as an int. A reply that fails to parse, or a result code not handled here, shows
		// nothing.
		if(apiType.compareTo(AppManager.API.requestResendSMS)==0)
		{
			try {
				jsonObject = new JSONObject(jsonString);
				String result = jsonObject.getString("result");
				
				if (result.compareTo("0")==0){
					
					// A successful resend shows the pending dialog again and re-registers for the
					// SMS.
					waitForSms();
					
				}else if (result.compareTo("100")==0){
					
					setAlertDialog(getString(R.string.dialog_fail), getString(R.string.dialog_reg_already), "OK");
					
				} else if (result.compareTo("200")==0){
					
					setAlertDialog(getString(R.string.dialog_fail), getString(R.string.dialog_reg_too_much), "OK");
					
				} else if (result.compareTo("201")==0){
					setAlertDialog(getString(R.string.dialog_fail), getString(R.string.dialog_reg_no_record), "OK");
				}  else if (result.compareTo("500")==0){
					
					setAlertDialog(getString(R.string.dialog_fail), getString(R.string.dialog_invaild), "OK");
				}
			} catch (JSONException e) {
			}
			
			
		}
		else if (apiType.compareTo(AppManager.API.doActivation)==0) {
			try {
				jsonObject = new JSONObject(jsonString);
				int result = jsonObject.getInt("result");
				Log.i(AppManager.API.doActivation, "result = " + result);
				switch (result) {
					case 0:{
						Log.i(AppManager.API.doActivation, "case = 0");
						String strLoginID = edittext_reg_SMS_loginID.getText().toString();
						// getString throws when name is missing, so such a reply ends in the catch
						// with no login state stored and no navigation. The token below uses
						// optString, so a missing token is stored as an empty string.
						String strName = jsonObject.getString("name");
						AppManager.setName(strName);
						
						AppManager.setLogin(true);
						AppManager.setLoginID(strLoginID);
						AppManager.setPassword(edittext_reg_new_passowrd1.getText().toString());
						
						// Old member values are removed before the new ones are put, so the stored
						// ID, token and name all come from this activation.
						AppManager.removeFromPref(this, AppManager.Prefs_Folder.MEMBER, "LOGINID");
						AppManager.removeFromPref(this, AppManager.Prefs_Folder.MEMBER, "TOKEN");
						AppManager.removeFromPref(this, AppManager.Prefs_Folder.MEMBER, "MEMBER_NAME");
						AppManager.putStringToPref(this, AppManager.Prefs_Folder.MEMBER, strName, "MEMBER_NAME");
						AppManager.putStringToPref(this, AppManager.Prefs_Folder.MEMBER, strLoginID, "LOGINID");
						AppManager.putStringToPref(this, AppManager.Prefs_Folder.MEMBER, jsonObject.optString("token"), "TOKEN");
						
						
						
						setToast(getString(R.string.login_welcome) + strName, true);
						intentToNextClassAndFinish(PreMain.class);
					}
					break;
					case 100 :
					// Codes 100 and 500 share the invalid-input dialog; any other code leaves the
					// switch with no message.
					case 500 : {
						setAlertDialog(getString(R.string.dialog_fail), getString(R.string.dialog_invaild), "OK");
					}
					break;
				}
			} catch (JSONException e) {
				
			}
			
		}
		
	}
	/**
	 * Closes the pending dialog, fills the code field from the parsed message, then stops
	 * listening so later SMS are ignored, and stops the timeout.
	 */
	@Override
	public void onReceive(String message) {
		
		if (lastDialog != null) {
			lastDialog.dismiss();
			lastDialog = null;
		}
		// The whole SMS text goes to VerifySmsMessage, and only its verify code is put in the
		// field; the user still presses done to send it.
		VerifySmsMessage vsm = VerifySmsMessage.parseString(message);
		edittext_reg_SMS_password.setText(vsm.getVerifyCode());
		AppManager.setReceiveSmsListener(null);
		handlerUI.removeCallbacks(smsTimeout);
	}

}
