/*
 * Holds one shop's details and feature flags. An instance comes from a database row through
 * newInstance(Cursor, boolean), from a JSON object through newInstance(JSONObject), or as a copy
 * of another instance. Both factories start from the no-argument constructor's empty-string
 * defaults and then overwrite the fields they read. The cursor path stores image values as read,
 * while the JSON path prefixes each image name with AppManager.SHOP_IMAGE_PATH. RemoteTicket,
 * Reservation and TakeAwayList extend this class and use the copy constructor to carry shop data
 * into their own records.
 */
package Item;

import android.database.Cursor;

import com.dratanor.foodchain.manager.AppManager;

import org.json.JSONObject;

public class ShopLocation {

	public String shop_location_id;
	public int cuisine_id = 0;
	public String cuisine_secondary;
	/**
	 * Boxed Double that defaults to 0.0; both factories assign a primitive double, which is
	 * autoboxed.
	 */
	public Double distance = 0.0;
	public double latitude = 0, longitude = 0;
	public String name_cht;
	public String rank;
	public String shop_address;
	public String shop_address_eng;
	public String shop_contact;
	public String shop_food;
	public String shop_description;
	public String shop_description_cht;
	public String shop_description_eng;
	public String shop_name;
	public String shop_name_eng;
	public String shop_open;
	public String shop_seat;
	public String shop_price;
	public boolean isNearby;
	/**
	 * Defaults to true for objects built directly, but both factories overwrite it from the status
	 * value.
	 */
	public boolean isActive = true;
	public boolean have_coupon;
	public boolean have_luckydraw;
	public boolean can_takeaway;
	public boolean can_earn_point;
	public boolean can_reservation;
	public boolean can_remote_ticket;

	/**
	 * Four image slots: index 0 holds "image1" and so on up to index 3 for "image4". Each instance
	 * starts with its own array of empty strings.
	 */
	public String[] image = { "", "", "", "" };

	/**
	 * Sets most strings to "" so callers can concatenate or compare them without null checks.
	 * shop_address_eng and shop_name_eng are not set here and stay null. The boolean flags stay
	 * false, except isActive, which is true.
	 */
	public ShopLocation() {
		this.shop_location_id = "";
		this.cuisine_id = 0;
		this.cuisine_secondary = "";
		this.distance = 0.0;
		this.latitude = 0.0;
		this.longitude = 0.0;
		this.name_cht = "";
		this.rank = "";
		this.shop_address = "";
		this.shop_contact = "";
		this.shop_food = "";
		this.shop_description = "";
		this.shop_description_cht = "";
		this.shop_description_eng = "";
		this.shop_name = "";
		this.shop_open = "";
		this.shop_seat = "";
		this.shop_price = "";
		
		
	}

	
	/**
	 * Copies field by field. The image array is shared rather than copied, so writing image[0] on
	 * either object changes both.
	 */
	public ShopLocation(ShopLocation shopLocation) {
		this.shop_location_id = shopLocation.shop_location_id;
		this.cuisine_id = shopLocation.cuisine_id;
		this.cuisine_secondary = shopLocation.cuisine_secondary;
		this.distance = shopLocation.distance;
		this.latitude = shopLocation.latitude;
		this.longitude = shopLocation.longitude;
		this.name_cht = shopLocation.name_cht;
		this.rank = shopLocation.rank;
		this.shop_address = shopLocation.shop_address;
		this.shop_address_eng = shopLocation.shop_address_eng;
		this.shop_contact = shopLocation.shop_contact;
		this.shop_food = shopLocation.shop_food;
		this.shop_description = shopLocation.shop_description;
		this.shop_description_cht = shopLocation.shop_description_cht;
		this.shop_description_eng = shopLocation.shop_description_eng;
		this.shop_name = shopLocation.shop_name;
		this.shop_name_eng = shopLocation.shop_name_eng;
		this.shop_open = shopLocation.shop_open;
		this.shop_seat = shopLocation.shop_seat;
		this.shop_price = shopLocation.shop_price;
		
		
		this.isNearby = shopLocation.isNearby;
		this.isActive = shopLocation.isActive;

		this.have_coupon = shopLocation.have_coupon;
		this.have_luckydraw = shopLocation.have_luckydraw;
		this.can_takeaway = shopLocation.can_takeaway;
		this.can_earn_point = shopLocation.can_earn_point;
		this.can_reservation = shopLocation.can_reservation;
		this.can_remote_ticket = shopLocation.can_remote_ticket;
		
		this.image = shopLocation.image;
		
		
		
	}

	/**
	 * Reads the row at the cursor's current position, so the caller must move the cursor first.
	 * Each column is found by name on every call. isNearby does not come from the row; the caller
	 * supplies it.
	 */
	public static ShopLocation newInstance(Cursor cursor, boolean isNearby) {
		ShopLocation shopLoc = new ShopLocation();

		shopLoc.shop_location_id = cursor.getString(cursor
				.getColumnIndex("ID"));

		// The cuisine id is read as an integer column.
		shopLoc.cuisine_id = cursor.getInt(cursor
				.getColumnIndex("cuisine_id"));

		shopLoc.cuisine_secondary = cursor.getString(cursor
				.getColumnIndex("cuisine_secondary"));

		shopLoc.distance = cursor.getDouble(cursor
				.getColumnIndex("distance"));

		shopLoc.latitude = cursor.getDouble(cursor
				.getColumnIndex("latitude"));

		shopLoc.longitude = cursor.getDouble(cursor
				.getColumnIndex("longitude"));

		shopLoc.name_cht = cursor.getString(cursor
				.getColumnIndex("name_cht"));

		shopLoc.rank = cursor.getString(cursor
				.getColumnIndex("rank"));

		shopLoc.shop_address = cursor.getString(cursor
				.getColumnIndex("shop_address"));

		shopLoc.shop_contact = cursor.getString(cursor
				.getColumnIndex("shop_contact"));

		shopLoc.shop_food = cursor.getString(cursor
				.getColumnIndex("shop_food"));

		shopLoc.shop_description = cursor.getString(cursor
				.getColumnIndex("shop_description"));

		shopLoc.shop_description_cht = cursor.getString(cursor
				.getColumnIndex("shop_description_cht"));

		shopLoc.shop_description_eng = cursor.getString(cursor
				.getColumnIndex("shop_description_eng"));

		shopLoc.shop_name = cursor.getString(cursor
				.getColumnIndex("shop_name"));

		shopLoc.shop_name_eng = cursor.getString(cursor
				.getColumnIndex("shop_name_eng"));

		shopLoc.shop_address_eng = cursor.getString(cursor
				.getColumnIndex("shop_address_eng"));

		shopLoc.shop_open = cursor.getString(cursor
				.getColumnIndex("shop_open"));

		shopLoc.shop_seat = cursor.getString(cursor
				.getColumnIndex("shop_seat"));

		shopLoc.shop_price = cursor.getString(cursor
				.getColumnIndex("shop_price"));

		shopLoc.isNearby = isNearby;

		// A flag column counts as true only when it holds exactly 1; any other integer gives
		// false.
		shopLoc.have_coupon = cursor
				.getInt(cursor.getColumnIndex("have_coupon")) == 1;
		
		shopLoc.have_luckydraw = cursor
				.getInt(cursor.getColumnIndex("have_luckydraw")) == 1;

		shopLoc.can_takeaway = cursor
				.getInt(cursor.getColumnIndex("can_takeaway")) == 1;

		shopLoc.can_earn_point = cursor
				.getInt(cursor.getColumnIndex("can_earn_point")) == 1;
		
		
		shopLoc.can_remote_ticket= cursor
				.getInt(cursor.getColumnIndex("can_remote_ticket")) == 1;
		shopLoc.can_reservation = cursor
				.getInt(cursor.getColumnIndex("can_reservation")) == 1;

		// Compared ignoring case, so "ACTIVE" gives true and "inactive" gives false. The column
		// must hold text for the call to succeed.
		shopLoc.isActive = cursor
				.getString(cursor.getColumnIndex("status"))
				.equalsIgnoreCase("active");

		// The loop runs i from 1 to 4, mapping column "image1" to image[0] through "image4" to
		// image[3]. Values are stored without the path prefix that the JSON factory adds.
		for (int i = 1; i <= 4; i++)
			shopLoc.image[i - 1] = cursor.getString(cursor
					.getColumnIndex("image" + i));

		return shopLoc;

	}

	/**
	 * Reads shop fields by key. optString returns "" for a missing key, so absent text fields
	 * become empty strings rather than null.
	 */
	public static ShopLocation newInstance(JSONObject json_data) {

		ShopLocation rShopLocation = new ShopLocation();

		// The shop id comes from "restaurant_id", the same key the subclasses read from
		// "shop_detail".
		rShopLocation.shop_location_id = json_data.optString("restaurant_id");

		rShopLocation.cuisine_id = json_data.optInt("cuisine_id");
		rShopLocation.cuisine_secondary = json_data
				.optString("cuisine_secondary");
		// distance falls back to 0 when the key is missing or not numeric. latitude and longitude
		// use optDouble without a fallback, which gives NaN for a missing key.
		rShopLocation.distance = json_data.optDouble("distance", 0);
		rShopLocation.latitude = json_data.optDouble("latitude");
		rShopLocation.longitude = json_data.optDouble("longitude");
		rShopLocation.name_cht = json_data.optString("name_cht");
		rShopLocation.rank = json_data.optString("rank");
		rShopLocation.shop_address = json_data.optString("shop_address");
		rShopLocation.shop_address_eng = json_data.optString("shop_address_eng");

		rShopLocation.shop_contact = json_data.optString("shop_contact");
		rShopLocation.shop_food = json_data.optString("shop_food");
		rShopLocation.shop_description = json_data
				.optString("shop_description");
		rShopLocation.shop_description_cht = json_data
				.optString("shop_description_cht");
		rShopLocation.shop_description_eng = json_data
				.optString("shop_description_eng");
		rShopLocation.shop_name = json_data.optString("shop_name");
		rShopLocation.shop_name_eng = json_data.optString("shop_name_eng");

		rShopLocation.shop_open = json_data.optString("shop_open");
		rShopLocation.shop_seat = json_data.optString("shop_seat");
		rShopLocation.shop_price = json_data.optString("shop_price");
		
		

		// Each slot gets AppManager.SHOP_IMAGE_PATH plus the file name. A missing key leaves only
		// the prefix; for example, with no "image3", image[2] equals SHOP_IMAGE_PATH.
		for (int i = 1; i <= 4; i++)
			rShopLocation.image[i - 1] = AppManager.SHOP_IMAGE_PATH
					+ json_data.optString("image" + i);

		// Each flag is true only when its key is present and equals 1. optInt also converts a
		// numeric string, so "1" counts. A value of 2, or an absent key, gives false.
		if (json_data.has("have_coupon")) {
			rShopLocation.have_coupon = json_data.optInt("have_coupon") == 1;
		} else {
			rShopLocation.have_coupon = false;
		}
		
		if (json_data.has("have_luckydraw")) {
			rShopLocation.have_luckydraw = json_data.optInt("have_luckydraw") == 1;
		} else {
			rShopLocation.have_luckydraw = false;
		}
		
		

		if (json_data.has("can_takeaway")) {
			rShopLocation.can_takeaway = json_data.optInt("can_takeaway") == 1;
		} else {
			rShopLocation.can_takeaway = false;
		}

		if (json_data.has("can_earn_point")) {
			rShopLocation.can_earn_point = json_data.optInt("can_earn_point") == 1;
		} else {
			rShopLocation.can_earn_point = false;
		}

		if (json_data.has("can_reservation")) {
			rShopLocation.can_reservation = json_data.optInt("can_reservation") == 1;
		} else {
			rShopLocation.can_reservation = false;
		}

		if (json_data.has("can_remote_ticket")) {
			rShopLocation.can_remote_ticket = json_data.optInt("can_remote_ticket") == 1;
		} else {
			rShopLocation.can_remote_ticket = false;
		}

		// A missing status reads as "", which gives false and replaces the default of true.
		rShopLocation.isActive = json_data.optString("status")
				.equalsIgnoreCase("active");
		return rShopLocation;

	}

	/**
	 * Prints only the id, cuisine, location, Chinese name, rank, address, contact, description,
	 * name, opening, seating and price fields. The English fields, flags and images are left out.
	 */
	@Override
	public String toString() {
		return "ShopLocation [shop_location_id=" + shop_location_id
				+ ", cuisine_id=" + cuisine_id + ", cuisine_secondary="
				+ cuisine_secondary + ", distance=" + distance + ", latitude="
				+ latitude + ", longitude=" + longitude + ", name_cht="
				+ name_cht + ", rank=" + rank + ", shop_address="
				+ shop_address + ", shop_contact=" + shop_contact
				+ ", shop_description=" + shop_description
				+ ", shop_description_cht=" + shop_description_cht
				+ ", shop_name=" + shop_name + ", shop_open=" + shop_open
				+ ", shop_seat=" + shop_seat + ", shop_price=" + shop_price
				+ "]";
	}

}
