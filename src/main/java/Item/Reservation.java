/*
 * Holds a table reservation: booking date and time, party size, contact, status and submit, accept
 * and reject timestamps, on top of the inherited shop fields. newInstance reads these from a JSON
 * object and fills the shop id, name and contact from its nested "shop_detail" object. The
 * ShopLocation constructor instead carries over the full shop data.
 */
package Item;

import org.json.JSONObject;

public class Reservation extends ShopLocation {

	public String reservation_user_record_id = "";
	/**
	 * Taken from the top-level JSON. It is separate from shop_location_id, which newInstance reads
	 * from "shop_detail", and nothing here compares the two.
	 */
	public String restaurant_id = "";
	public String no_of_ppl = "";
	public String contact = "";
	public String contact_person = "";
	public String booking_date = "";
	public String booking_time = "";
	public String submit_dt = "";
	public String reject_dt = "";
	public String accept_dt = "";
	/**
	 * Kept as the raw string from the server.
	 */
	public String reservation_status = "";
	public String server_dt = "";

	public Reservation() {
	}
	
	public Reservation(ShopLocation sl) {
		super(sl);
	}

	/**
	 * Hides ShopLocation.newInstance(JSONObject). The result is filled from reservation keys, not
	 * from shop keys.
	 */
	public static Reservation newInstance(JSONObject json_data) {

		// Starts from the ShopLocation defaults, so shop fields other than the id, name and
		// contact stay "" or 0.
		Reservation rReservation = new Reservation();

		rReservation.reservation_user_record_id = json_data
				.optString("reservation_user_record_id");
		rReservation.restaurant_id = json_data.optString("restaurant_id");
		rReservation.no_of_ppl = json_data.optString("no_of_ppl");
		rReservation.contact = json_data.optString("contact");
		rReservation.contact_person = json_data.optString("contact_person");
		rReservation.booking_date = json_data.optString("booking_date");
		rReservation.booking_time = json_data.optString("booking_time");
		rReservation.submit_dt = json_data.optString("submit_dt");
		rReservation.reject_dt = json_data.optString("reject_dt");
		rReservation.accept_dt = json_data.optString("accept_dt");
		rReservation.reservation_status = json_data
				.optString("reservation_status");
		rReservation.server_dt = json_data.optString("server_dt");
		// Requires a "shop_detail" object, or these lines throw.
		rReservation.shop_location_id = json_data.optJSONObject("shop_detail")
				.optString("restaurant_id");
		rReservation.shop_name = json_data.optJSONObject("shop_detail").optString(
				"shop_name");
		rReservation.shop_contact = json_data.optJSONObject("shop_detail").optString(
				"shop_contact");

		return rReservation;

	}
}
