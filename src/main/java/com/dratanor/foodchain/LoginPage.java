/*
 * Shows the phone-number login form and sends it to the doLogin API. Views are bound in
 * findViewByID and wired in onCreate; the login button, or Enter or D-pad centre on the password
 * field, runs http_doLogin. http_doLogin checks the network and the input, then posts on a worker
 * thread behind a progress dialog. OnHttpResponse stores the member session in AppManager and the
 * MEMBER preferences and opens ChangePassword or LoginedPage, or else shows a failure dialog. Back
 * opens Main when the launching extras ask for it.
 */
package com.dratanor.foodchain;

import Abs.AbsActivity;

import Item.HkPartTime;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dratanor.foodchain.manager.AppManager;
import com.dratanor.foodchain.manager.DatabaseHelper;
import com.dratanor.foodchain.manager.HttpManager;
import com.dratanor.foodchain.manager.MyRunnable;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginPage extends AbsActivity implements HttpManager.OnHttpResponseListener, View.OnClickListener {

	private TextView textview_forget_password;

	private EditText edittext_tel_number;
	private EditText edittext_password;
	private Button button_login;
	private Button button_reg;

	/**
	 * Read from the launching extras; when true, Back opens Main instead of the default back
	 * behaviour.
	 */
	private boolean backToMain = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// These listeners use view fields that are assigned only in findViewByID.
		button_login.setOnClickListener(this);
		button_reg.setOnClickListener(this);
		textview_forget_password.setOnClickListener(this);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			backToMain = bundle.getBoolean("backToMain", false);
		}
		edittext_password.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only ACTION_DOWN triggers a login, so one key press sends one request; other
				// keys return false and are left to the view.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_DPAD_CENTER:
					case KeyEvent.KEYCODE_ENTER:
						http_doLogin();
						return true;
					default:
						break;
					}
				}
				return false;
			}
		});

	}

	@Override
	protected void findViewByID() {
		setContentView(R.layout.activity_login_page);

		this.textview_forget_password = (TextView) findViewById(R.id.textview_forget_password);

		this.edittext_tel_number = (EditText) findViewById(R.id.edittext_tel_number);
		this.edittext_password = (EditText) findViewById(R.id.edittext_password);
		this.button_login = (Button) findViewById(R.id.button_login);
		this.button_reg = (Button) findViewById(R.id.button_reg);

	}

	/**
	 * Accepts a number of 1 to 8 characters and a non-empty password; for example "12345678"
	 * passes, but "123456789" or an empty password fails.
	 */
	private boolean verifyLogin() {
		return (this.edittext_tel_number.getText().toString().length() <= 8)
				&& (this.edittext_tel_number.getText().toString().length() > 0)
				&& (this.edittext_password.getText().toString().length() > 0);

	}

	public void onClick(View v) {
		if (v.equals(button_login)) {
			http_doLogin();

		} else if (v.equals(button_reg)) {

			// The typed number is passed on as login_id, so the registration page can start with
			// it.
			Bundle bundle = new Bundle();
			bundle.putString("login_id", this.edittext_tel_number.getText().toString());
			this.intent.putExtras(bundle);
			intentToNextClass(MemberRegPage.class);

		} else if (v.equals(textview_forget_password)) {

			intentToNextClass(ForgetPassword.class);
		}
	}

	/**
	 * Shows a no-network or invalid-input dialog instead of sending when a check fails.
	 */
	private void http_doLogin() {

		if (AppManager.checkNetwork(this)) {
			if (verifyLogin()) {

				final HttpManager httpManager = new HttpManager(this);
				httpManager.setOnHttpResponseListener(this);
				// The dialog is indeterminate and cannot be cancelled, so the user waits until the
				// worker dismisses it.
				final ProgressDialog pd = ProgressDialog.show(LoginPage.this, "", "Loading...", true, false);
				final Context page = this;
				Thread thread = new Thread(new MyRunnable() {

					@Override
					public void run() {

						// The field values are read when the worker runs, not when the button is
						// pressed.
						final String loginID = edittext_tel_number.getText().toString();
						final String password = edittext_password.getText().toString();
						final String pushKey = GCMRegistrarCompat.getRegistrationId(page);

						// Falls back to "0.01" when the app version cannot be read.
						String version = "0.01";
						try {
							version = AppManager.getAppsVersion(page);
						} catch (PackageManager.NameNotFoundException e) {

						}

						ArrayList<BasicNameValuePair> postArrayList = new ArrayList<BasicNameValuePair>();

						postArrayList.add(new BasicNameValuePair("loginid", loginID));
						postArrayList.add(new BasicNameValuePair("password", password));
						postArrayList.add(new BasicNameValuePair("platform", "android"));
						postArrayList.add(new BasicNameValuePair("pushkey", pushKey));
						postArrayList.add(new BasicNameValuePair("version", version));

						httpManager.startConnection(AppManager.API.doLogin, postArrayList);

						// Dismissed from the worker once startConnection returns.
						pd.dismiss();
					}
				});

				thread.start();

			} else {
				setAlertDialog(getString(R.string.dialog_fail), getString(R.string.dialog_invaild), "OK", null);

			}
		} else {
			setAlertDialog(getString(R.string.dialog_fail), getString(R.string.dialog_no_network), "OK", null);
		}

	}

	public void onBackPressed() {
		if (backToMain) {
			// Opens Main and finishes this page, so Back leads to Main.
			Intent intent = new Intent(this, Main.class);
			startActivity(intent);
			finish();
		} else {
			super.onBackPressed();
		}
	}

	public void OnHttpResponse(String response, String apiType) {
		// Without handlerUI the response is ignored.
		if (handlerUI != null) {

			if (apiType.compareTo(AppManager.API.doLogin) == 0) {

				try {
					JSONObject json = new JSONObject(response);

					// getString throws JSONException when a key is missing, and the empty catch
					// below skips the rest of the handling; keys read with optString default to ""
					// instead.
					String result = json.getString("result");
					if (result.compareTo("0") == 0) {

						String name = json.getString("name");
						final String loginid = json.getString("mobile");
						// The password typed here is handed to ChangePassword in the first-login
						// flow.
						final String password = edittext_password.getText().toString();

						AppManager.setName(name);
						AppManager.setLoginID(json.getString("mobile"));
						AppManager.setLogin(true);
						AppManager.setEmail(json.getString("email"));
						AppManager.isFacebookLogin = json.optString("is_facebook").equalsIgnoreCase("1");

						JSONObject hkparttimeObject = json.optJSONObject("hkparttime");
						if (hkparttimeObject != null) {
							AppManager.setHkPartTime(new HkPartTime(hkparttimeObject));
						} else {
							AppManager.setHkPartTime(null);
						}

						String token = json.getString("token");

						AppManager.setMgm_invitation_code(json.optString("mgm_invitation_code"));

						// Old member values are removed before the new name, login id and token
						// are written.
						AppManager.removeFromPref(this, AppManager.Prefs_Folder.MEMBER, "LOGINID");
						AppManager.removeFromPref(this, AppManager.Prefs_Folder.MEMBER, "TOKEN");
						AppManager.removeFromPref(this, AppManager.Prefs_Folder.MEMBER, "MEMBER_NAME");

						AppManager.putStringToPref(this, AppManager.Prefs_Folder.MEMBER, name, "MEMBER_NAME");
						AppManager.putStringToPref(this, AppManager.Prefs_Folder.MEMBER, loginid, "LOGINID");
						AppManager.putStringToPref(this, AppManager.Prefs_Folder.MEMBER, token, "TOKEN");

						AppManager.putStringToPref(this, AppManager.Prefs_Folder.MEMBER, AppManager.getMgm_invitation_code(), "MGM_INVITATION_CODE");

						if (hkparttimeObject != null) {
							AppManager.putStringToPref(this, AppManager.Prefs_Folder.MEMBER, hkparttimeObject.toString(), "HKPARTTIME");
						}

						// A first login asks the user to change the password now (ChangePassword)
						// or later (LoginedPage with isJustLogin).
						if (json.getString("firstlogin").equals("1")) {
							final Context page = this;
							// first time login
							setAlertDialog(getString(R.string.dialog_success), getString(R.string.dialog_first_time_login), "OK", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {

									Intent firstTimeIntent = new Intent(page, ChangePassword.class);
									Bundle bundle = new Bundle();
									bundle.putString("password", password);
									firstTimeIntent.putExtras(bundle);
									startActivity(firstTimeIntent);
									finish();
								}
							}, "Later", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {

									Intent firstTimeIntent = new Intent(page, LoginedPage.class);
									Bundle bundle = new Bundle();
									bundle.putBoolean("isJustLogin", true);
									firstTimeIntent.putExtras(bundle);
									startActivity(firstTimeIntent);
									finish();
								}
							});
						} else {

							setToast(getString(R.string.login_welcome) + name, true);
							// Favorites are updated only in this non-first-login branch.
							if (json.has("favorite")) {
								DatabaseHelper.updateFavoriteDB(json);
							}

							Intent firstTimeIntent = new Intent(this, LoginedPage.class);
							Bundle bundle = new Bundle();
							bundle.putBoolean("isJustLogin", true);
							firstTimeIntent.putExtras(bundle);
							startActivity(firstTimeIntent);
							finish();
						}

					} else if (result.compareTo("100") == 0) {
						setAlertDialog(getString(R.string.dialog_fail), getString(R.string.login_fail), "OK");

					} else {
						setAlertDialog(getString(R.string.dialog_fail), getString(R.string.error_occur_please_try_again), "OK");

					}
				} catch (JSONException e) {

				}
			}

		}
	}

}
