/*
 * Runs the startup screen. Setup starts only when Google Play services is available and the Google
 * Maps app is installed; it resets the local database when the stored DB_VERSION differs from the
 * app version, recreates it, and reads any push-message extras. A background thread then registers
 * for GCM, sets the language (default "zh"), reads the location, creates the AES instance, starts
 * the shop fetch and finally sends appChecking. The appChecking response stores terms and banners,
 * then either shows a forced-update dialog or sends doLoginByToken. That second response restores
 * or clears the saved member session and opens either a push-targeted page or PreMain.
 */
package com.dratanor.foodchain;

import Abs.AbsActivity;

import Item.Banner;
import Item.HkPartTime;
import Item.TNC;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import animation.ActivitySwitcher;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.model.LatLng;
import com.dratanor.foodchain.manager.AES;
import com.dratanor.foodchain.manager.AppManager;
import com.dratanor.foodchain.manager.DatabaseHelper;
import com.dratanor.foodchain.manager.HttpManager;
import com.dratanor.foodchain.manager.MyRunnable;

import httpService.GetShopByCuisine;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadingFoodchain extends AbsActivity implements HttpManager.OnHttpResponseListener {
    

    /**
     * Set in onDestroy and checked before the exit animation, so a destroyed activity just
     * finishes instead of starting PreMain.
     */
    private boolean isDestroyed = false;    
	/**
	 * Filled from the launching extras; a non-empty message_id makes OnHttpResponse try initByPush
	 * with this type.
	 */
	private String message_id = "";
	private String type = ""; 
	/**
	 * Created on the UI thread in onCreate but called from the startup thread.
	 */
	private GetShopByCuisine insertShopHelper;
	/**
	 * May be null when getMyLocation returns no fix; it is passed on to the shop fetch unchanged.
	 */
	private LatLng address;
	/**
	 * The startup worker; onPause sets its interrupt flag, and OnHttpResponse reads that flag
	 * before navigating away.
	 */
	private Thread thread;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The result code is kept so the else branch can hand it to getErrorDialog.
		int isGoogleAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		
		if(isGoogleAvailable == ConnectionResult.SUCCESS && isGoogleMapsInstalled()){
			try {
				String dbVersion = AppManager.getPrefString(LoadingFoodchain.this, AppManager.Prefs_Folder.SETTING, "DB_VERSION");
				// A mismatch drops every table and then stores the current version, so the drop
				// runs once per new app version; putStringToPref takes the value before the key.
				if (!dbVersion.equals(AppManager.getAppsVersion(LoadingFoodchain.this))) {
					try {
						DatabaseHelper.dropAllDB();
					} catch (SQLiteException e) {
						Log.e("dropAllDB", e.getMessage());
					}
					AppManager.putStringToPref(LoadingFoodchain.this, AppManager.Prefs_Folder.SETTING, AppManager.getAppsVersion(LoadingFoodchain.this), "DB_VERSION");
				}
			} catch (PackageManager.NameNotFoundException e) {

			}
			final Bundle bundle = getIntent().getExtras();
			LoadingFoodchain foodchain = this;

			// Without extras, or without these keys, message_id and type stay "" and no push
			// page is opened.
			if (bundle != null) {

				message_id = bundle.getString("message_id", "");
				type = bundle.getString("type", "");

			}

			// Runs after the possible drop above, so the tables are rebuilt before any later use.
			DatabaseHelper.createLocalDB();
			insertShopHelper = new GetShopByCuisine(this);

			// Steps run in order: the language must be stored before setAPItarget and changeLang
			// read it, and appChecking is sent last because its response starts the login chain.
			this.thread = new Thread(new MyRunnable() {
				public void run() {

					/********************** GCM ***************************/
					getGCMregId();

					/********************** Language ***************************/
					if (AppManager.getPrefString(foodchain, AppManager.Prefs_Folder.SETTING, "LANG").equals("")) {
						AppManager.putStringToPref(foodchain, AppManager.Prefs_Folder.SETTING, "zh", "LANG");

					}

					AppManager.setAPItarget(AppManager.getPrefString(foodchain, AppManager.Prefs_Folder.SETTING, "LANG"));

					AppManager.changeLang(foodchain, AppManager.getPrefString(foodchain, AppManager.Prefs_Folder.SETTING, "LANG"));

					/********************** Location ***************************/
					address = AppManager.getMyLocation(foodchain);

					AppManager.aes = new AES();

					/********************** Location ***************************/
					Bundle bun = new Bundle();
					if (address != null) {
						bun.putDouble("lat", address.latitude);
						bun.putDouble("long", address.longitude);
					}

					// Receives the location even when it is null.
					insertShopHelper.http_get_shop_by_cuisine(address);

					http_appChecking();
				}

			});

			this.thread.start();
		}else{
			// Request code 1 is passed with the Play services error dialog.
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(isGoogleAvailable, LoadingFoodchain.this, 1);
			dialog.show();
		}

	}

	@Override
	protected void onPause() {
		// Only sets the interrupt flag; OnHttpResponse then finishes the activity instead of
		// animating into PreMain.
		if (this.thread != null) {
			this.thread.interrupt();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {

		isDestroyed = true;
		super.onDestroy();
	}

	@Override
	protected void findViewByID() {
		setContentView(R.layout.activity_loading_foodchain);
	}

	/*****************************************************************************************************************************/
	/*** process GCM ***/
	/*****************************************************************************************************************************/

	private void getGCMregId() {

		// Device and manifest are checked before the stored registration id is read.
		GCMRegistrarCompat.checkDevice(this);

		GCMRegistrarCompat.checkManifest(this);

		final String regId = GCMRegistrarCompat.getRegistrationId(this);

		// An empty id means the device is not registered yet, so RegisterTask registers with
		// SENDER_ID in the background; the log line below then shows the empty id.
		if (regId.equals("")) {
			// Automatically registers application on startup.
			new RegisterTask(this).execute(AppManager.SENDER_ID);

		}

		Log.i("===GCMIntentService===", "Device registered: regId = " + regId);
	}
	/*****************************************************************************************************************************/
	/*** doLoginByToken.php connection ***/
	/*****************************************************************************************************************************/
	private void http_doLoginByToken() {

		HttpManager httpManager = new HttpManager(this);
		httpManager.setOnHttpResponseListener(this);
		final String pushKey = GCMRegistrarCompat.getRegistrationId(this);

		String version = "0.01";
		try {
			version = AppManager.getAppsVersion(LoadingFoodchain.this);
		} catch (PackageManager.NameNotFoundException e) {

		}

		String token = AppManager.getPrefString(this, AppManager.Prefs_Folder.MEMBER, "TOKEN");
		String loginid = AppManager.getPrefString(this, AppManager.Prefs_Folder.MEMBER, "LOGINID");

		ArrayList<BasicNameValuePair> postArrayList = new ArrayList<BasicNameValuePair>();
		postArrayList.add(new BasicNameValuePair("loginid", loginid));
		postArrayList.add(new BasicNameValuePair("token", token));
		postArrayList.add(new BasicNameValuePair("pushkey", pushKey));
		postArrayList.add(new BasicNameValuePair("version", version));
		postArrayList.add(new BasicNameValuePair("platform", "android"));

		httpManager.startConnection(AppManager.API.doLoginByToken, postArrayList);
	}

	/**
	 * Reports platform, app version (fallback "1.0"), tcid "0" and the push key; its reply decides
	 * between a forced update and doLoginByToken.
	 */
	private void http_appChecking() {
		HttpManager httpManager = new HttpManager(this);
		httpManager.setOnHttpResponseListener(this);
		String version = "1.0";
		try {
			version = AppManager.getAppsVersion(LoadingFoodchain.this);
		} catch (PackageManager.NameNotFoundException e) {

		}

		ArrayList<BasicNameValuePair> postArrayList = new ArrayList<BasicNameValuePair>();

		postArrayList.add(new BasicNameValuePair("platform", "android"));
		postArrayList.add(new BasicNameValuePair("version", version));
		postArrayList.add(new BasicNameValuePair("tcid", "0"));
		final String pushKey = GCMRegistrarCompat.getRegistrationId(this);

		postArrayList.add(new BasicNameValuePair("pushkey", pushKey));
		Log.i(AppManager.API.appChecking, postArrayList.toString());
		httpManager.startConnection(AppManager.API.appChecking, postArrayList);
	}

	/*****************************************************************************************************************************/
	/*** return Result ***/
	/*****************************************************************************************************************************/
	public void OnHttpResponse(String response, String apiType) {
		// Without handlerUI no response is handled at all, so nothing further happens.
		if (handlerUI != null) {
			try {
				if (apiType.compareTo(AppManager.API.doLoginByToken) == 0) {
					JSONObject json = new JSONObject(response);

					// Favorites are updated from the reply whether or not the token login
					// succeeded.
					if (json.has("favorite")) {
						DatabaseHelper.updateFavoriteDB(json);
					}

					String result = json.optString("result");

					if (result.compareTo("0") == 0) {
						String loginid = json.optString("mobile");
						AppManager.setName(json.optString("name"));
						AppManager.setLoginID(json.optString("mobile"));
						AppManager.setLogin(true);
						AppManager.setEmail(json.optString("email"));
						// MGM is hidden unless mgm is "1"; for example mgm "1" gives hidden false,
						// and the HIDDENMGM pref below is then written as "1".
						AppManager.setHiddenMGM(!json.optString("mgm").equalsIgnoreCase("1"));

						// An absent hkparttime object clears any previous HkPartTime, which
						// initByPush checks for the "hkparttime" type.
						JSONObject hkparttimeObject = json.optJSONObject("hkparttime");
						if (hkparttimeObject != null) {
							AppManager.setHkPartTime(new HkPartTime(hkparttimeObject));
						} else {
							AppManager.setHkPartTime(null);
						}

						AppManager.setMgm_invitation_code(json.optString("mgm_invitation_code"));
						AppManager.isFacebookLogin = json.optString("is_facebook").equalsIgnoreCase("1");

						// The saved token is read and written back unchanged; no token from this
						// reply is used.
						String token = AppManager.getPrefString(this, AppManager.Prefs_Folder.MEMBER, "TOKEN");

						AppManager.putStringToPref(this, AppManager.Prefs_Folder.MEMBER, loginid, "LOGINID");
						AppManager.putStringToPref(this, AppManager.Prefs_Folder.MEMBER, token, "TOKEN");
						AppManager.putStringToPref(this, AppManager.Prefs_Folder.MEMBER, AppManager.getEmail(), "EMAIL");
						AppManager.putStringToPref(this, AppManager.Prefs_Folder.MEMBER, AppManager.getName(), "MEMBER_NAME");
						AppManager.putStringToPref(this, AppManager.Prefs_Folder.MEMBER, AppManager.isHiddenMGM() ? "0" : "1", "HIDDENMGM");

						AppManager.putStringToPref(this, AppManager.Prefs_Folder.MEMBER, AppManager.getMgm_invitation_code(), "MGM_INVITATION_CODE");

						if (hkparttimeObject != null) {
							AppManager.putStringToPref(this, AppManager.Prefs_Folder.MEMBER, hkparttimeObject.toString(), "HKPARTTIME");
						}

					} else {
						// A failed token login clears the saved credentials and the in-memory
						// login, id, password and email.
						AppManager.removeFromPref(this, AppManager.Prefs_Folder.MEMBER, "TOKEN");
						AppManager.removeFromPref(this, AppManager.Prefs_Folder.MEMBER, "LOGINID");

						AppManager.removeFromPref(this, AppManager.Prefs_Folder.MEMBER, "EMAIL");
						AppManager.removeFromPref(this, AppManager.Prefs_Folder.MEMBER, "MEMBER_NAME");
						AppManager.setLogin(false);
						AppManager.setLoginID("");
						AppManager.setPassword("");
						AppManager.setEmail("");
					}

					// go to the main page unless a push message opened its own page
					if ((message_id.length() <= 0 || !initByPush()) && handlerUI != null) {

						final Intent intent_to_main = new Intent();
						intent_to_main.setClass(LoadingFoodchain.this, PreMain.class);
						// backToMain is placed in the extras handed to PreMain.
						bundle.putBoolean("backToMain", true);
						intent_to_main.putExtras(bundle);
						intent_to_main.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

						/* add animation */
						if (!thread.isInterrupted() && !isDestroyed) {
							handlerUI.post(new Runnable() {

								public void run() {

									// PreMain starts and this activity finishes only from the
									// animation's finished callback, so the exit animation
									// completes first.
									ActivitySwitcher.animationOut(findViewById(R.id.rl_loading_container), getWindowManager(), new ActivitySwitcher.AnimationFinishedListener() {

										@Override
										public void onAnimationFinished() {
											startActivity(intent_to_main);
											finish();
										}
									});

								}
							});
						} else {
							finish();

						}
					}

				} else if (apiType.compareTo(AppManager.API.appChecking) == 0) {

					JSONObject json = new JSONObject(response);

					String result = json.optString("result");

					// Terms, banners, update handling and doLoginByToken happen only when
					// appChecking returns "0".
					if (result.compareTo("0") == 0) {

						AppManager.setHasUOK(json.optString("uok").equalsIgnoreCase("1"));
						AppManager.putStringToPref(this, AppManager.Prefs_Folder.MEMBER, json.optString("uok"), "UOK");

						// A fresh TNC replaces the previous one; missing term keys become ""
						// through optString.
						if (json.has("terms")) {
							JSONObject jsonTerms = json.getJSONObject("terms");

							AppManager.tnc = new TNC();

							AppManager.tnc.registration_tc = jsonTerms.optString("registration_tc");
							AppManager.tnc.remote_ticket_tc = jsonTerms.optString("remote_ticket_tc");
							AppManager.tnc.earn_point_tc = jsonTerms.optString("earn_point_tc");
							AppManager.tnc.coupon_tc = jsonTerms.optString("coupon_tc");
							AppManager.tnc.redemption_tc = jsonTerms.optString("redemption_tc");

						}

						
						if (json.has("banner")) {
							Log.e("banner", json.optString("banner"));
							JSONArray jArray_banner = json.getJSONArray("banner");
							// The list is cleared before refilling, so it holds only this
							// response's banners; expire_dt is stored as disable_dt.
							AppManager.bannerList.clear();
							for (int i = 0; i < jArray_banner.length(); i++) {
								 
									JSONObject json_banner_data = jArray_banner.getJSONObject(i);
	
									Banner banner = new Banner();
									banner.id = json_banner_data.optString("banner_ads_id");
									banner.name = json_banner_data.optString("name");
									banner.image = json_banner_data.optString("image");
									banner.url = json_banner_data.optString("url");
									banner.create_dt = json_banner_data.optString("create_dt");
									banner.disable_dt = json_banner_data.optString("expire_dt");
									AppManager.bannerList.add(banner);

							}
						}

						/* -----------APPS Verion FORCE UPDATE--------------- */
						if (json.has("needupdate")) {

							// needupdate is read as a string and parsed again, and only an exact
							// "Y" in must_update forces the update.
							JSONObject json_needupdate = new JSONObject(json.optString("needupdate"));

							final boolean mustUpdate = json_needupdate.optString("must_update").equals("Y");
							final String link = json_needupdate.optString("link");
							final String updatemsg = json_needupdate.optString("alert_msg");

							// In the forced branch doLoginByToken is never sent; Exit finishes,
							// and Update opens the link with ACTION_VIEW and then finishes.
							if (mustUpdate) {

								setAlertDialog(getString(R.string.alert), updatemsg, getString(R.string.exit), new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										finish();
									}
								}, getString(R.string.update), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
										startActivity(intent);
										finish();
									}
								});

							} else {
								// For an optional update the details are added to the bundle as
								// update "N", updatemsg and updatelink before the token login.
								bundle.putString("update", "N");
								bundle.putString("updatemsg", updatemsg);
								bundle.putString("updatelink", link);
								http_doLoginByToken();
							}
						} else {
							http_doLoginByToken();
						}
					}

				} 

			} catch (JSONException e) {
				// A malformed reply is only logged, and the startup chain stops there.
				Log.e("JSONException", e.getMessage());
			}
		}
    }
    
    /**
     * Maps the push type to its detail page and returns true only when that page was started;
     * "point" needs a login, and "hkparttime" needs a login plus HkPartTime, both set from the
     * doLoginByToken reply.
     */
    private boolean initByPush() {
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		if (this.type.equalsIgnoreCase("news")) {
			intent.setClass(getBaseContext(), NewsDetail.class);
		} else if (this.type.equalsIgnoreCase("takeaway")) {
			intent.setClass(getBaseContext(), TakeAwayRecordDetail.class);
		} else if (this.type.equalsIgnoreCase("reservation")) {
			intent.setClass(getBaseContext(), ReservationDetail.class);
		} else if (this.type.equalsIgnoreCase("remoteticket")) {
			intent.setClass(getBaseContext(), TicketDetail.class);
		} else if (this.type.equalsIgnoreCase("coupon")) {
			intent.setClass(getBaseContext(), MyCouponDetail.class);
		} else if (this.type.equalsIgnoreCase("point")) {
			if (AppManager.isLogin()) {
				bundle.putBoolean("isJustLogin", true);
				intent.setClass(getBaseContext(), LoginedPage.class);
			} else {
				return false;
			}
		} else if (this.type.equalsIgnoreCase("hkparttime")) {
			if (AppManager.isLogin() && AppManager.getHkPartTime() != null) {
				intent.setClass(getBaseContext(), HumanWebPage.class);
			} else {
				return false;
			}
		} else {
			// An unknown type returns false, so the caller opens PreMain instead.
			return false;
		}

		// The target page receives message_id, type and backToMain in a new bundle.
		bundle.putString("message_id", this.message_id);
		bundle.putString("type", this.type);
		bundle.putBoolean("backToMain", true);
		intent.putExtras(bundle);
		startActivity(intent);
		// This activity finishes 500 ms after the target page starts.
		handlerUI.postDelayed(new Runnable() {
			public void run() {
				finish();
			}
		}, 500);

		return true;
	}
    
    /**
     * Returns true when the Google Maps package is installed; onCreate requires it together with
     * Play services.
     */
    public boolean isGoogleMapsInstalled() {
        try {
        	getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
            return true;
        } catch(PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    
    @Override 
    public boolean onKeyUp(int keyCode, KeyEvent event) { 
        // The Menu key is consumed without calling super, and every key-up reports itself handled.
        if(keyCode == KeyEvent.KEYCODE_MENU){        	
        }
        else
        	super.onKeyUp(keyCode, event); 
                     
        return true; 
    }
	
    /**
     * Only logs the id returned by registration; being a static nested class, it holds no implicit
     * reference to the activity.
     */
    private static class RegisterTask extends GCMRegistrarCompat.BaseRegisterTask {

        RegisterTask(Context context) {
            super(context);
        }

        @Override
        public void onPostExecute(String regid) {
            Log.d(getClass().getSimpleName(), 
                "registered as: " + regid);
        }
    }
    
    
}
