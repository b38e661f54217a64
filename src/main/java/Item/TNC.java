/*
 * Holds the terms-and-conditions text for remote tickets, registration, redemption, earning points
 * and coupons.
 */
package Item;

public class TNC {

	public String remote_ticket_tc;
	public String registration_tc;
	public String redemption_tc;
	public String earn_point_tc;
	public String coupon_tc;
	
}
