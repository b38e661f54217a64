/*
 * Represents a remote ticket record. It adds ticket number, party size, contact, section and
 * queue-progress strings to the inherited shop fields. It is built either by copying a
 * ShopLocation through the copy constructor, or by newInstance(JSONObject). newInstance reads the
 * ticket keys and takes only the shop id and name from a nested "shop_detail" object.
 */
package Item;

import org.json.JSONObject;

public class RemoteTicket extends ShopLocation {

	/**
	 * Every ticket field starts as "", so a ticket made by copying a shop has no null ticket
	 * fields.
	 */
	public String remote_ticket_user_id = "";
	public String get_ticket_dt = "";
	public String no_of_ppl = "";
	public String contact = "";
	public String contact_person = "";
	public String ticket = "";
	public String section_name = "";
	public String section_start = "";
	public String section_end = "";
	public String range_name = "";
	public String last_ticket = "";
	public String current_check_in_ticket = "";
	public String next_ticket = "";
	public String server_dt = "";

	public RemoteTicket() {
	}
	
	/**
	 * Carries over all shop data; the ticket fields keep their "" defaults until they are set.
	 */
	public RemoteTicket(ShopLocation sl) {
		super(sl);
	}

	/**
	 * Joins the ShopLocation description and the ticket fields, separated by " , ".
	 */
	@Override
	public String toString() {
		return super.toString() + " , " + "RemoteTicket [remote_ticket_user_id="
				+ remote_ticket_user_id + ", get_ticket_dt=" + get_ticket_dt
				+ ", no_of_ppl=" + no_of_ppl + ", contact=" + contact
				+ ", contact_person=" + contact_person + ", ticket=" + ticket
				+ ", section_name=" + section_name + ", section_start="
				+ section_start + ", section_end=" + section_end
				+ ", range_name=" + range_name + ", last_ticket=" + last_ticket
				+ ", current_check_in_ticket=" + current_check_in_ticket
				+ ", next_ticket=" + next_ticket + ", server_dt=" + server_dt
				+ "]";
	}

	/**
	 * Hides ShopLocation.newInstance(JSONObject). The result is filled from ticket keys, not from
	 * shop keys.
	 */
	public static RemoteTicket newInstance(JSONObject json_data) {

		// Starts from the ShopLocation defaults, so inherited fields other than the id and name
		// stay as they are there; for example, shop_address stays "".
		RemoteTicket rTicket = new RemoteTicket();

		rTicket.remote_ticket_user_id = json_data
				.optString("remote_ticket_user_id");
		rTicket.get_ticket_dt = json_data.optString("get_ticket_dt");
		rTicket.no_of_ppl = json_data.optString("no_of_ppl");
		rTicket.contact = json_data.optString("contact");
		rTicket.contact_person = json_data.optString("contact_person");
		rTicket.ticket = json_data.optString("ticket");
		rTicket.section_name = json_data.optString("section_name");
		rTicket.section_start = json_data.optString("section_start");
		rTicket.section_end = json_data.optString("section_end");
		rTicket.range_name = json_data.optString("range_name");
		rTicket.last_ticket = json_data.optString("last_ticket");
		// The JSON key is spelled "current_checkin_ticket", unlike the field name.
		rTicket.current_check_in_ticket = json_data
				.optString("current_checkin_ticket");
		rTicket.next_ticket = json_data.optString("next_ticket");
		rTicket.server_dt = json_data.optString("server_dt");
		// Requires the nested "shop_detail" object; it is looked up separately for the id and for
		// the name.
		rTicket.shop_location_id = json_data.optJSONObject("shop_detail")
				.optString("restaurant_id");
		rTicket.shop_name = json_data.optJSONObject("shop_detail").optString(
				"shop_name");

		return rTicket;

	}
}
