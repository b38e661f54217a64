/*
 * Serializable record of a points redemption offer: its dates, the points needed, terms, distance
 * and the shop names.
 */
package Item;

import java.io.Serializable;

public class PointRedemptionItem implements Serializable {

	/**
	 * Only restaurant_id defaults to "". The other strings start null and distance starts at 0.
	 */
	public String restaurant_id = "";
	public String earn_point_redemption_id;
	public String title;
	public String content;
	public String image;
	public String effective_start_dt;
	public String effective_end_dt;
	public String point_need;
	public String terms_n_conds;
	public double distance;
	public String shop_name;
	public String shop_name_eng;

}
