/*
 * Turns a JSON response into an enabled flag, a list of named links and a token. The constructor
 * reads "result", builds one HkPartTimeLink per element of the "path" array, and stores "token". A
 * caller then passes that token to a link's getUrl to build the full address. The setters replace
 * these values after parsing.
 */
package Item;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HkPartTime {

	private boolean enabled = false;
	private ArrayList<HkPartTimeLink> hkPartTimeLinkList = new ArrayList<HkPartTimeLink>();
	private String token = "";

	public HkPartTime(JSONObject jsonObject) {
		// Enabled only when the string form of result is "1". A numeric 1 also becomes "1", while
		// "true" or a missing key gives false.
		this.setEnabled(jsonObject.optString("result").equalsIgnoreCase(("1")));
		Log.e("HkPartTime", "result=" + jsonObject.optString("result"));
		JSONArray pathJArray = jsonObject.optJSONArray("path");
		// A missing or non-array "path" leaves the list empty. Each element must be a JSON object,
		// because newInstance logs it and reads keys from it.
		if (pathJArray != null)
			for (int i = 0; i < pathJArray.length(); i++) {
				hkPartTimeLinkList.add(HkPartTimeLink
						.newInstance(pathJArray.optJSONObject(i)));
			}
		Log.e("hkPartTimeLinkList",
				hkPartTimeLinkList.size() + "");

		// A missing token becomes "".
		token = jsonObject.optString("token");
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Returns the internal list itself, so changes the caller makes affect this object.
	 */
	public ArrayList<HkPartTimeLink> getHkPartTimeLinkList() {
		return hkPartTimeLinkList;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setHkPartTimeLinkList(
			ArrayList<HkPartTimeLink> hkPartTimeLinkList) {
		this.hkPartTimeLinkList = hkPartTimeLinkList;
	}

	public static class HkPartTimeLink {

		/**
		 * Both fields are overwritten by the constructor. The display name comes from the "tab"
		 * key.
		 */
		private String path = "";
		private String name = "";

		public HkPartTimeLink(JSONObject item) {
			path = item.optString("path");
			name = item.optString("tab");

		}

		public static HkPartTimeLink newInstance(JSONObject item) {
			Log.e("HkPartTimeLink", item.toString());

			return new HkPartTimeLink(item);
		}

		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		/**
		 * Appends the token as a query parameter. For example, path "p/list" with token "abc"
		 * gives "p/list?token=abc".
		 */
		public String getUrl(String token) {

			return path + "?token=" + token;
		}

		/**
		 * Returns only the tab name, so a link shown as text displays its label.
		 */
		@Override
		public String toString() {
			return name;
		}

	}

}
