/*
 * A labelled group of cuisine entries, each with an id, name and count held as strings.
 */
package Item;

import java.util.ArrayList;
import java.util.List;

public class CuisineCount {
	public String item;
	public List<CuisineChild> groupItemCollection;

	public CuisineCount() {
		groupItemCollection = new ArrayList<CuisineChild>();
	}

	public CuisineCount(String s) {

		this.item = s;
		groupItemCollection = new ArrayList<CuisineChild>();
	}

	/**
	 * Non-static inner class, so each entry needs an enclosing group and is created as group.new
	 * CuisineChild().
	 */
	public class CuisineChild {

		public String id;
		public String name;
		public String count;

	}
}
