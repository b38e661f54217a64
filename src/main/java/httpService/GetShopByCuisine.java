/*
 * Fetches nearby shops for a latitude/longitude, writes them into the local database and records
 * from the reply whether the MGM feature should be hidden. Both request methods share the
 * isRunning flag, so a second request is dropped until OnHttpResponse clears it. The registered
 * OnFinishUpdateListener is then told whether the update succeeded.
 */
package httpService;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.dratanor.foodchain.manager.AppManager;
import com.dratanor.foodchain.manager.DatabaseHelper;
import com.dratanor.foodchain.manager.HttpManager;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GetShopByCuisine implements HttpManager.OnHttpResponseListener {

	private Context context;
	/**
	 * Position used by the no-argument request; it comes from the constructor or from the last
	 * call to the LatLng overload.
	 */
	private LatLng latlng;

	/**
	 * Set by the synchronized request methods and cleared in the unsynchronized OnHttpResponse.
	 */
	private boolean isRunning = false;

	private OnFinishUpdateListener myListener;

	public interface OnFinishUpdateListener {
		public void OnFinishUpdate(boolean isSuccess, boolean isHiddenMGM);
	}

	public GetShopByCuisine(Context context) {
		this.context = context;
	}

	public GetShopByCuisine(Context context, LatLng latlng) {
		this.context = context;
		this.latlng = latlng;
	}

	public synchronized void http_get_shop_by_cuisine(LatLng latlng) {
		if(latlng==null){
			return;
		}
		// A request already in flight makes this call return without sending anything, and the
		// caller is not notified.
		if(isRunning){
			return;
		}
		isRunning = true;
		HttpManager httpManager = new HttpManager(context);
		httpManager.setOnHttpResponseListener(this);

		// parameters
		ArrayList<BasicNameValuePair> postArrayList = new ArrayList<BasicNameValuePair>();
		postArrayList.add(new BasicNameValuePair("lat", ""+latlng.latitude));
		postArrayList.add(new BasicNameValuePair("log", ""+latlng.longitude));
		Log.i("GetShopByCuisine", postArrayList.toString());
		// The position is stored so that a later no-argument call resends it.
		this.latlng = latlng;
		httpManager.startConnection(
				AppManager.API.get_shop_location_dratanor, postArrayList);
	}

	public synchronized void http_get_shop_by_cuisine() {
		if(latlng==null){
			return;
		}
		if(isRunning){
			return;
		}	
		isRunning = true;
		HttpManager httpManager = new HttpManager(context);
		httpManager.setOnHttpResponseListener(this);

		// parameters
		ArrayList<BasicNameValuePair> postArrayList = new ArrayList<BasicNameValuePair>();
		postArrayList.add(new BasicNameValuePair("lat", ""+latlng.latitude));
		postArrayList.add(new BasicNameValuePair("log", ""+latlng.longitude));
		Log.i("GetShopByCuisine", "GetShopByCuisine : " + latlng.latitude + "," + latlng.longitude);
		httpManager.startConnection(
				AppManager.API.get_shop_location_dratanor, postArrayList);
	}	
	@Override
	public void OnHttpResponse(String jsonString, String apiType) {

		// isRunning is still cleared below even when the response is for another API.
		if (apiType.equals(AppManager.API.get_shop_location_dratanor)) {
			try {

				Log.e("insertShopsToDB", jsonString);
				// If this throws, the listener gets (false, false) and the mgm value is neither
				// parsed nor stored.
				DatabaseHelper.insertShopsToDB(new JSONObject(jsonString));

				JSONObject mgmObject = new JSONObject(jsonString);
				
				boolean hiddenMGM = true;
				// optInt returns 0 when "mgm" is missing or not numeric, so the feature stays
				// hidden then. For example, "mgm":1 gives hiddenMGM false, while "mgm":0 or no key
				// gives true.
				if(mgmObject.optInt("mgm")!=0){
					hiddenMGM = false;
				}
				
				Log.e("insertShopsToDB", "mgmObject = " + mgmObject.optString("mgm") + " , hiddenMGM = " + hiddenMGM);
				
				AppManager.setHiddenMGM(hiddenMGM);
				
				// optString gives "" when the key is missing, so an empty string can be stored.
				AppManager.putStringToPref(context, AppManager.Prefs_Folder.MEMBER, mgmObject.optString("mgm"),"HIDDENMGM");

				if (myListener != null) {
					myListener.OnFinishUpdate(true, hiddenMGM);
				}
			} catch (SQLiteException e) {
				if (myListener != null) {
					myListener.OnFinishUpdate(false, false);
				}
			} catch (JSONException e) {
				if (myListener != null) {
					myListener.OnFinishUpdate(false, false);
				}

			}
		}
		isRunning = false;
	}

	public boolean isRunning(){
		return isRunning;
	}
	
	public void setOnFinishUpdateListener(OnFinishUpdateListener listener) {
		this.myListener = listener;
	}
}
