/*
 * A labelled group of point redemption items. Both constructors start it with an empty list.
 */
package Item;

import java.util.ArrayList;
import java.util.List;

public class Redemption {
	public String item;
	public List<PointRedemptionItem> groupItemCollection;

	public Redemption() {
		groupItemCollection = new ArrayList<PointRedemptionItem>();
	}

	public Redemption(String s) {

		this.item = s;
		groupItemCollection = new ArrayList<PointRedemptionItem>();
	}
}
