/*
 * Plain holder for one shop's identity, cuisine, location, contact, opening, seating and
 * description text, with a toString that prints the fields.
 */
package Item;

public class FullShopInfo {
	public String id;
	public String cuisine_id;
	public String cuisine_secondary;
	/**
	 * These three are primitives that default to 0.0; every other field is a String that starts
	 * null.
	 */
	public double distance, latitude, longitude;
	public String name_cht;
	public String rank;
	public String shop_address;
	public String shop_contact;
	public String shop_description;
	public String shop_description_cht;
	public String shop_name;
	public String shop_open;
	public String shop_seat;

	/**
	 * Prints every field except shop_price, which is declared after this method.
	 */
	@Override
	public String toString() {
		return "FullShopInfo [id=" + id + ", cuisine_id=" + cuisine_id
				+ ", cuisine_secondary=" + cuisine_secondary + ", distance="
				+ distance + ", latitude=" + latitude + ", longitude="
				+ longitude + ", name_cht=" + name_cht + ", rank=" + rank
				+ ", shop_address=" + shop_address + ", shop_contact="
				+ shop_contact + ", shop_description=" + shop_description
				+ ", shop_description_cht=" + shop_description_cht
				+ ", shop_name=" + shop_name + ", shop_open=" + shop_open
				+ ", shop_seat=" + shop_seat + "]";
	}

	public String shop_price;

}
