/*
 * Receives push messages for the sender ID given to the base class and turns each message into a
 * system notification. onMessage logs the intent extras, then builds the notification from the
 * message text, message_id and type. For types where AppManager.noticeReceiveMessagePush returns
 * false, tapping starts PushIntentService with message_id and type. Errors and deletions are only
 * logged.
 */
package com.dratanor.foodchain;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dratanor.foodchain.manager.AppManager;

public class GCMIntentService extends GCMBaseIntentServiceCompat {

	public GCMIntentService() {
		super(AppManager.SENDER_ID);
	}

	/**
	 * When we received the message, we act as follows
	 */
	@Override
	protected void onMessage(Intent intent) {
		dumpEvent("onMessage", intent);
		generateNotification("FoodChain", 
				intent.getStringExtra("message"),
				intent.getStringExtra("message_id"),
				intent.getStringExtra("type"));
	}

	@Override
	protected void onError(Intent intent) {
		dumpEvent("onError", intent);
	}

	@Override
	protected void onDeleted(Intent intent) {
		dumpEvent("onDeleted", intent);
	}
	
	/**
	 * Logs every extra of the received intent
	 */
	private void dumpEvent(String event, Intent outstr) {
		// Each extra is logged as "event: key=value" under the class's simple name.
		Bundle b = outstr.getExtras();
		for (String key : b.keySet()) {
			Log.d(getClass().getSimpleName(), String.format(
					"%s: %s=%s", event, key, b.getString(key)));
		}
	}

	/**
	 * According to the definition of the received message to generate push
	 */
	private void generateNotification(String title, 
			                          String message, 
			                          String message_id, 
			                          String type) {
		
		// The notification id comes from message_id. A null id gives 0, and an empty one gives a
		// random value from 0 to 99. A "news" type multiplies it by 10 and a "reply" type by 100,
		// so message_id "7" gives 70 for news and 700 for reply.
		int noti_id = 0;
		if(message_id != null)	
			noti_id = (message_id.length() > 0) ? Integer.parseInt(message_id) : (int)(Math.random() * 100);
		
		if(type.equalsIgnoreCase("news"))
			noti_id *= 10;
		
		if(type.equalsIgnoreCase("reply"))
			noti_id *= 100;
		
		//Create a Service Intent
		Intent intent = new Intent(this, PushIntentService.class);
		
		//Stop any running instance of the service
		stopService(intent);
		
		// PushIntentService receives message_id and type through these extras.
		Bundle bundle = new Bundle();
		bundle.putString("message_id", message_id);
		bundle.putString("type", type);
		intent.putExtras(bundle);
		
		//Create and set PendingIntent
		PendingIntent contentIntent = PendingIntent.getService(this, noti_id, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT);

		//Get notificationManager 
		NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		
		// Cancelling the same id first means a repeat message replaces its earlier notification
		// instead of stacking.
		nm.cancel(noti_id);
		
		//Create builder and set the parameters
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
				builder.setContentTitle(title)
				.setContentText(message)
				.setSmallIcon(R.drawable.ic_launcher)
				.setAutoCancel(true)
				.setWhen(System.currentTimeMillis());
		
		// When noticeReceiveMessagePush returns true, the tap target is a PendingIntent over an
		// empty Intent instead of PushIntentService.
		if(!AppManager.noticeReceiveMessagePush(type)){
			builder.setContentIntent(contentIntent);
			
		}else{
			PendingIntent pi = PendingIntent.getActivity(this, 0, new Intent(), 0);
			builder.setContentIntent(pi);
		}
		
		//Create Notification
		Notification nf = builder.getNotification();
		// Vibration is added to the defaults, and autoCancel removes the notification once it is
		// tapped.
		nf.defaults |= Notification.DEFAULT_VIBRATE;
		nm.notify(noti_id, nf);
	}
}
