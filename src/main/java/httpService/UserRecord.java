package httpService;

import android.content.Context;
import android.util.Log;

import com.dratanor.foodchain.manager.AppManager;
import com.dratanor.foodchain.manager.HttpManager;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports a user action on a restaurant to the user-record API, adding the login ID and token only
 * for members. Requests with a null context, or with an empty or null restaurant_id or action, are
 * skipped silently. The response is only logged as success (result 0) or failure, and nothing is
 * returned to the caller.
 */
public class UserRecord implements HttpManager.OnHttpResponseListener{

	public static final String FROM_CUISINECHAIN = "cuisinechain";
	public static final String FROM_FAVORITECHAIN = "favoritechain";
	public static final String FROM_RANKCHAIN = "rankchain";
	public static final String FROM_RANDOMCHAIN = "randomchain";
	public static final String FROM_DISCOUNTCHAIN = "discountchain";
	public static final String FROM_MAP = "map";
	/**
	 * Alias of FROM_DISCOUNTCHAIN, so both names carry the same value "discountchain".
	 */
	public static final String FROM_NEWS = FROM_DISCOUNTCHAIN;
	public static final String FROM_RESTAURANTCHAIN = "restaurantchain";
	public static final String FROM_SEARCHCHAIN = "searchchain";
	public static final String FROM_RESTAURANTINFO = "restaurantinfo";

	private Context context;

	public UserRecord(Context context) {
		this.context = context;
	}

	public void http_userRecord(String restaurant_id, String action,
			boolean is_member, String loginid, String token) {

		// A request that fails these checks is dropped without any log or callback.
		if (context != null && restaurant_id != null && action != null
				&& restaurant_id.length() > 0 && action.length() > 0) {
			HttpManager httpManager = new HttpManager(context);
			httpManager.setOnHttpResponseListener(this);

			// parameters
			ArrayList<BasicNameValuePair> postArrayList = new ArrayList<BasicNameValuePair>();
			postArrayList.add(new BasicNameValuePair("restaurant_id",
					restaurant_id));
			postArrayList.add(new BasicNameValuePair("action", action));
			postArrayList.add(new BasicNameValuePair("is_member", is_member ? "1"
					: "0"));
			// For non-members, loginid and token are not sent at all, even when they are passed
			// in.
			if (is_member) {
				postArrayList.add(new BasicNameValuePair("loginid", loginid));
				postArrayList.add(new BasicNameValuePair("token", token));
			}
			postArrayList.add(new BasicNameValuePair("platform", "android"));
			// the token is left out of the log
			Log.i("http_checkNotLinkedupAccount", "restaurant_id = "
					+ restaurant_id + ", action = " + action
					+ ", is_member = " + is_member);
			// This overload is passed AppManager.serverLink as well as the API name.
			httpManager.startConnection(AppManager.serverLink,
					AppManager.API.userRecord, postArrayList);

		}
	}

	@Override
	public void OnHttpResponse(String jsonString, String apiType) {

		Log.i(apiType, jsonString);

		if (apiType.equals(AppManager.API.userRecord)) {
			try {
				JSONObject jsonObj = new JSONObject(jsonString);
				// getInt throws when "result" is missing or not numeric, and that case is caught
				// and ignored below.
				int result = jsonObj.getInt("result");

				switch (result) {
				case 0:
					Log.i("userRecord", "success");
					break;
				default:
					Log.e("userRecord", "fail");
					break;
				}

			} catch (JSONException e) {
			}
		}
	}

}
