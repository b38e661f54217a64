/*
 * Turns each PDU of an incoming SMS into a message, reading it in the format given by the intent's
 * format extra, and passes every message body to AppManager.noticeReceiveSms. A long SMS split
 * into parts therefore arrives as several calls.
 */
package com.dratanor.foodchain;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import com.dratanor.foodchain.manager.AppManager;

/**
 * Hands the text of each received SMS to AppManager, where MemberRegActivation waits for its code.
 */
public class SmsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Object[] pdus = (Object[]) intent.getExtras().get("pdus");
		if (pdus == null) {
			return;
		}
		String format = intent.getStringExtra("format");
		for (Object pdu : pdus) {
			SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu, format);
			if (message != null) {
				AppManager.noticeReceiveSms(message.getMessageBody());
			}
		}
	}
}
