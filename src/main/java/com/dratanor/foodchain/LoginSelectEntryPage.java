/*
 * Lets the user choose between a phone login, which opens LoginPage, and a Facebook login that
 * ends in a call to the app's fbLogin API. On the Facebook path, the session is opened and "email"
 * read permission is requested if it is missing. The current Graph user is then fetched, and a
 * worker thread posts the user id, access token, push registration id, platform and app version.
 * OnHttpResponse parses the reply and, on success, stores member data in AppManager and
 * preferences, then moves to LoginedPage. The graphUser field carries the fetched user from the
 * Graph callback to that worker thread.
 */
package com.dratanor.foodchain;

import Abs.AbsActivity;

import Item.HkPartTime;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.dratanor.foodchain.manager.AppManager;
import com.dratanor.foodchain.manager.DatabaseHelper;
import com.dratanor.foodchain.manager.HttpManager;
import com.dratanor.foodchain.manager.MyRunnable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginSelectEntryPage extends AbsActivity implements HttpManager.OnHttpResponseListener, View.OnClickListener{

	private Button button_login_with_phone;
	private Button button_login_with_facebook;
	
	//progressbar
	private ProgressBar progressbar_login_select_entry_page;
	private GraphUser graphUser;
	
	/**
	 * When true, Back opens PreMain and closes this page instead of the default back action; it is
	 * set only from the "backToMain" extra and stays false when the extras are absent.
	 */
	private boolean backToMain = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			backToMain = bundle.getBoolean("backToMain", false);
		}
	}

	@Override
	protected void findViewByID() {
		this.setContentView(R.layout.activity_login_select_entry_page);
		
		button_login_with_phone = (Button)findViewById(R.id.button_login_with_phone);
		button_login_with_facebook = (Button)findViewById(R.id.button_login_with_facebook);
		
		progressbar_login_select_entry_page = (ProgressBar) findViewById(R.id.progressbar_login_select_entry_page);
		
		button_login_with_phone.setOnClickListener(LoginSelectEntryPage.this);
		button_login_with_facebook.setOnClickListener(LoginSelectEntryPage.this);
		
	}

	@Override
	public void onClick(View v) {
		// Clicks are told apart by comparing the view with the two stored buttons, so findViewByID
		// must have assigned and registered them first.
		if (v.equals(button_login_with_phone)) {
			intentToNextClass(LoginPage.class);
			
		}
		else if (v.equals(button_login_with_facebook)) {
			Session.openActiveSession(LoginSelectEntryPage.this, true, 
				new Session.StatusCallback() {
			
			
			
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				// The status callback can fire on several state changes; nothing happens until the
				// session is open.
				if(session.isOpened()){
					List<String> PERMISSIONS = Arrays.asList("email");
					List<String> permissions = session.getPermissions();
	                // If "email" is not yet granted, this call only requests it, and the user
	                // fetch waits for a later callback in which the permission is present.
	                if (!AppManager.isSubsetOf(PERMISSIONS, permissions)) {
	                    Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(LoginSelectEntryPage.this, PERMISSIONS);
	                    session.requestNewReadPermissions(newPermissionsRequest);
	                    
	                } else {
	                    Request getMe = Request.newMeRequest(session, new Request.GraphUserCallback() {
	                        @Override
	                        public void onCompleted(GraphUser user, Response response) {
	                            if (response != null) {
	                            	// Stored before http_fbLogin because the worker thread reads
	                            	// the user id from this field when building the post body.
	                            	graphUser = user;
	                            	http_fbLogin();
	                            }
	                           
	                        }
	                    });

	                    getMe.executeAsync();

	                }

				}
				
			}
		});
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result on to the active Facebook session so that the login and permission
		// dialogs started from onClick can finish.
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}
	
	//====================above override  method=====================

	private void http_fbLogin(){
		// Without a network, only an alert is shown and no request is made.
		if (AppManager.checkNetwork(this)) {
			// A visible progress bar marks a request in flight, so a repeated call is ignored
			// until OnHttpResponse hides the bar.
			if (progressbar_login_select_entry_page.getVisibility() != View.VISIBLE) {
				handlerUI.post(new Runnable(){

					@Override
					public void run() {
						progressbar_login_select_entry_page.setVisibility(View.VISIBLE);
					}});
	
				final HttpManager httpManager = new HttpManager(this);
				httpManager.setOnHttpResponseListener(LoginSelectEntryPage.this);
				final LoginSelectEntryPage page = this;
				
				Thread t = new Thread(new MyRunnable(){
					
					@Override
					public void run() {
						// Both the registration id and the version are looked up on the worker
						// thread; if the package lookup throws NameNotFoundException, version
						// keeps "0.01".
						String regId = GCMRegistrarCompat.getRegistrationId(page);
						String version = "0.01";
						try {
							version = AppManager.getAppsVersion(page);
						} catch (PackageManager.NameNotFoundException e) {
						}
						ArrayList<BasicNameValuePair> postArrayList = new ArrayList<BasicNameValuePair>();
						
						
						/*
						 * string fb_user_id
						 string fb_access_token
						 string pushkey
						 string platform
						 string version
						 */
						postArrayList.add(new BasicNameValuePair("fb_user_id", graphUser.getId()));
						// The token is read from whatever session is active when the thread runs,
						// not from the session passed to the callback.
						postArrayList.add(new BasicNameValuePair("fb_access_token", Session.getActiveSession().getAccessToken()));
						postArrayList.add(new BasicNameValuePair("pushkey", regId));
						postArrayList.add(new BasicNameValuePair("platform", "android"));
						postArrayList.add(new BasicNameValuePair("version", version));
						
						// The reply comes back through the listener set above, in OnHttpResponse
						// with apiType fbLogin.
						httpManager.startConnection(AppManager.API.fbLogin, postArrayList);
						
					}
				});
				t.start();
			}
		}else{
			setAlertDialog(getString(R.string.dialog_fail), getString(R.string.dialog_no_network), "OK",null);
		}
	}
	@Override
	public void onBackPressed() {
		if(backToMain){
			Intent intent = new Intent(this, PreMain.class);
			startActivity(intent);
			finish();
		}else{
			super.onBackPressed();
		}
	}
	@Override
	public void OnHttpResponse(final String response, final String apiType) {
		if (handlerUI != null) {
			// Replies for any other API type skip parsing but still reach the progress-bar step
			// below.
			if (apiType.compareTo(AppManager.API.fbLogin) == 0) {
				try {
					JSONObject json = new JSONObject(response);
					String result = json.getString("result");
					// "0" means success and "100" shows the login-failed alert; any other value
					// shows the generic error. A missing required key such as name, mobile, email
					// or token throws JSONException, which is caught with no dialog and no
					// navigation.
					if (result.compareTo("0") == 0) {
						String name = json.getString("name");
						String loginid = json.getString("mobile");
						
						AppManager.setName(name);
						AppManager.setLoginID(json.getString("mobile"));
						AppManager.setLogin(true);
						AppManager.setEmail(json.getString("email"));
						AppManager.setMgm_invitation_code(json.optString("mgm_invitation_code"));
						// True only when "is_facebook" equals "1", ignoring case; an absent key
						// gives false.
						AppManager.isFacebookLogin = (json.optString("is_facebook").equalsIgnoreCase("1"))?true:false;
						JSONObject hkparttimeObject =  json.optJSONObject("hkparttime");
						// The in-memory value and the HKPARTTIME preference below are both set or
						// both cleared, so they stay in step.
						if(hkparttimeObject != null){
							AppManager.setHkPartTime(new HkPartTime(hkparttimeObject));
						}else{
							AppManager.setHkPartTime(null);
						}
						
						String token = json.getString("token");
						
						// The old member keys are removed before the new values are written.
						AppManager.removeFromPref(this, AppManager.Prefs_Folder.MEMBER,
								"LOGINID");
						AppManager.removeFromPref(this, AppManager.Prefs_Folder.MEMBER,
								"TOKEN");
						AppManager.removeFromPref(this, AppManager.Prefs_Folder.MEMBER,
								"MEMBER_NAME");
						//=========
						AppManager.putStringToPref(this, AppManager.Prefs_Folder.MEMBER,
								name, "MEMBER_NAME");
						AppManager.putStringToPref(this, AppManager.Prefs_Folder.MEMBER,
								loginid, "LOGINID");
						AppManager.putStringToPref(this, AppManager.Prefs_Folder.MEMBER,
								token, "TOKEN");
						// The invitation code is read back from AppManager, which was set from
						// optString above, so a missing key does not throw.
						AppManager.putStringToPref(this, AppManager.Prefs_Folder.MEMBER,
								AppManager.getMgm_invitation_code(), "MGM_INVITATION_CODE");
						if(hkparttimeObject != null){
							AppManager.putStringToPref(this, AppManager.Prefs_Folder.MEMBER,
									hkparttimeObject.toString(), "HKPARTTIME");
						}else{
							AppManager.removeFromPref(this, AppManager.Prefs_Folder.MEMBER,
									"HKPARTTIME");
						}
						
						
						setToast(getString(R.string.login_welcome)+ name, true);
						
						// The favourite database is only touched when the reply carries
						// "favorite".
						if (json.has("favorite")) {
							DatabaseHelper.updateFavoriteDB(json);
						}
						
						Intent is = new Intent(this, LoginedPage.class);
						Bundle bundle = new Bundle();
						// Marks LoginedPage as opened straight after a login; finish() then
						// removes this page from the back stack.
						bundle.putBoolean("isJustLogin", true);
						is.putExtras(bundle);
						startActivity(is);
						finish();
					} else if (result.compareTo("100") == 0) {
						setAlertDialog(getString(R.string.dialog_fail),
								getString(R.string.login_fail), "OK");
					} else {
						setAlertDialog(getString(R.string.dialog_fail),
								getString(R.string.error_occur_please_try_again), "OK");
					}
				} catch (JSONException e) {
			
				}
				
			}
			// Runs for every reply, including parse failures, so the bar is always hidden and
			// http_fbLogin accepts a new attempt.
			if (handlerUI != null) {
				handlerUI.post(new Runnable(){
					@Override
					public void run() {
						progressbar_login_select_entry_page.setVisibility(View.GONE);
					}});
			}
		}
	}

}
