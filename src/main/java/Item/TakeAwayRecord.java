/*
 * Serializable takeaway history entry whose title, content, date and shop contact and name are
 * filled from a JSON object by newInstance.
 */
package Item;

import java.io.Serializable;

import org.json.JSONObject;

public class TakeAwayRecord implements Serializable {
	public String title;
	public String content;
	public String date;

	public String shop_contact;
	public String shop_name;

	public static TakeAwayRecord newInstance(JSONObject json_data) {

		TakeAwayRecord takeawayRecord = new TakeAwayRecord();
		takeawayRecord.title = json_data.optString("title");
		takeawayRecord.content = json_data.optString("content");
		// date is read from the "create_dt" key; a missing key gives "".
		takeawayRecord.date = json_data.optString("create_dt");
		takeawayRecord.shop_contact = json_data.optString("shop_contact");
		takeawayRecord.shop_name = json_data.optString("shop_name");

		return takeawayRecord;

	}
}
