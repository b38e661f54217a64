/*
 * Logs the saved member back in on a background thread by posting the stored login ID and token,
 * the push registration ID and the app version to the token-login API. The response is handled in
 * OnHttpResponse, which only acts when the server returns result "100". In that case it erases the
 * stored credentials and resets the in-memory login state to logged out.
 */
package httpService;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gcm.GCMRegistrar;
import com.dratanor.foodchain.manager.AppManager;
import com.dratanor.foodchain.manager.HttpManager;
import com.dratanor.foodchain.manager.MyRunnable;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DoLoginByToken implements HttpManager.OnHttpResponseListener {

	private Context context;

	public DoLoginByToken(Context context) {
		this.context = context;
	}

	public void http_doLoginByToken() {
		HttpManager httpManager = new HttpManager(context);
		httpManager.setOnHttpResponseListener(this);

		// The dialog cannot be cancelled by the user, and it is dismissed from the worker thread
		// after startConnection returns.
		ProgressDialog pd = ProgressDialog.show(context, "", "Loading...",
				true, false);

		Thread thread = new Thread(new MyRunnable() {
			public void run() {

				String regId = GCMRegistrar.getRegistrationId(context);

				// Kept as the version sent if the package lookup throws NameNotFoundException,
				// which is ignored.
				String version = "0.01";
				try {
					version = AppManager.getAppsVersion(context);
				} catch (PackageManager.NameNotFoundException e) {
				}

				String token = AppManager.getPrefString(context,
						AppManager.Prefs_Folder.MEMBER, "TOKEN");
				String loginID = AppManager.getPrefString(context,
						AppManager.Prefs_Folder.MEMBER, "LOGINID");

				ArrayList<BasicNameValuePair> postArrayList = new ArrayList<BasicNameValuePair>();
				postArrayList.add(new BasicNameValuePair("loginid", loginID));
				postArrayList.add(new BasicNameValuePair("token", token));
				postArrayList.add(new BasicNameValuePair("pushkey", regId));
				postArrayList.add(new BasicNameValuePair("version", version));

				httpManager.startConnection(AppManager.API.doLoginByToken,
						postArrayList);

				pd.dismiss();

			};
		});
		thread.start();
	}

	@Override
	public void OnHttpResponse(String jsonString, String apiType) {
		// Only responses for the token-login API are handled here.
		if (apiType.compareTo(AppManager.API.doLoginByToken) == 0) {
			try {
				JSONObject jsonObj = new JSONObject(jsonString);
				String result = jsonObj.getString("result");

				// Result "0" changes nothing and any other code except "100" is ignored, so only
				// "100" triggers the logout below.
				if (result.compareTo("0") != 0) {
					if (result.compareTo("100") == 0) {
						AppManager.removeFromPref(context,
								AppManager.Prefs_Folder.MEMBER, "TOKEN");
						AppManager.removeFromPref(context,
								AppManager.Prefs_Folder.MEMBER, "LOGINID");
						AppManager.setLogin(false);
						AppManager.setLoginID("");
						AppManager.setPassword("");
						AppManager.setEmail("");
					}
				}
			} catch (JSONException e) {
			}
		}
	}
}
