/*
 * Handles a start request: with extras it opens the screen named by the "type" extra and passes
 * message_id and type along, and without extras it launches LoadingFoodchain. When AppManager.aes
 * is null, the loading screen opens instead of the detail screen, still carrying the message
 * extras. The service stops itself after each launch.
 */
package com.dratanor.foodchain;

import Abs.AbsService;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.dratanor.foodchain.manager.AppManager;

public class PushIntentService extends AbsService {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Bundle extra = intent.getExtras();
		if (extra != null) {
			final String message_id = extra
					.getString("message_id");
			final String type = extra.getString("type");
			// A null AppManager.aes is treated as needing a login by token first.
			intentToNews(message_id, type, AppManager.aes == null);
			return super.onStartCommand(intent, flags, startId);
		} else {
			startApps();
			return super.onStartCommand(intent, flags, startId);
		}
	}

	private void startApps() {
		Intent startMain = new Intent(getBaseContext(), LoadingFoodchain.class);
		// Starting an activity from a service context requires a new task.
		startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getApplication().startActivity(startMain);
		stopSelf();
	}

	private void intentToNews(String message_id, String type,
			boolean needDoLoginByToken) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		if (needDoLoginByToken) {
			intent.setClass(getBaseContext(), LoadingFoodchain.class);
		} else {
			// Type matching ignores case, so "News" and "NEWS" both open NewsDetail. An unlisted
			// type starts the app normally and returns.
			if (type.equalsIgnoreCase("news")) {
				intent.setClass(getBaseContext(), NewsDetail.class);
			} else if (type.equalsIgnoreCase("takeaway")) {
				intent.setClass(getBaseContext(), TakeAwayRecordDetail.class);
			} else if (type
					.equalsIgnoreCase("reservation")) {
				intent.setClass(getBaseContext(), ReservationDetail.class);
			} else if (type.equalsIgnoreCase("remoteticket")) {
				intent.setClass(getBaseContext(), TicketDetail.class);
			} else if (type.equalsIgnoreCase("coupon")) {
				intent.setClass(getBaseContext(), MyCouponDetail.class);
			} else if (type.equalsIgnoreCase("point")) {
				bundle.putBoolean("isJustLogin", true);
				intent.setClass(getBaseContext(), LoginedPage.class);
			} else if (type.equalsIgnoreCase("hkparttime")) {
				// hkparttime only opens the web page when AppManager.getHkPartTime() is set;
				// otherwise the app starts normally.
				if (AppManager.getHkPartTime() == null) {
					startApps();
					return;
				}
				bundle.putBoolean("backToMain", true);
				intent.setClass(getBaseContext(), HumanWebPage.class);
			} else {
				startApps();
				return;
			}
		}
		// These extras are added on every route that reaches here, including the login-first
		// route.
		bundle.putString("message_id", message_id);
		bundle.putString("type", type);
		intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getApplication().startActivity(intent);
		stopSelf();
	}

}
