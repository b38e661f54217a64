/*
 * A labelled group of search results. Each SearchChild carries display strings, a numeric rank and
 * distance, and a sort key.
 */
package Item;

import java.util.ArrayList;
import java.util.List;

public class SearchListItem {
	public String item;
	public List<SearchChild> groupItemCollection;

	public SearchListItem() {
		groupItemCollection = new ArrayList<SearchChild>();
	}

	public SearchListItem(String s) {

		this.item = s;
		groupItemCollection = new ArrayList<SearchChild>();
	}

	/**
	 * Non-static inner class, so each entry is created through its group as group.new
	 * SearchChild(...).
	 */
	public class SearchChild {
		public String id;
		public String title;
		public String distance;
		public String address;
		public String name_eng;
		public String address_eng;
		public double rank;
		/**
		 * Numeric distance, kept beside the display string distance; nothing here keeps the two in
		 * step.
		 */
		public double distanceValue;
		
		public String sortKey;
		
		

		public SearchChild() {
		}
		
		

		/**
		 * Sets only the three display fields. id, the addresses and the numbers keep their
		 * defaults.
		 */
		public SearchChild(String title, String distance, String sortKey) {
			this.title = title;
			this.distance = distance;
			this.sortKey = sortKey;
		}
	}
}
