/*
 * A labelled group of menu entries, each holding only a title.
 */
package Item;

import java.util.ArrayList;
import java.util.List;

public class MenuListItem {
	public String item;
	public List<Child> groupItemCollection;

	public MenuListItem() {
		groupItemCollection = new ArrayList<Child>();
	}

	public MenuListItem(String s) {

		this.item = s;
		groupItemCollection = new ArrayList<Child>();
	}

	/**
	 * Non-static inner class, so each entry is created through its group as group.new
	 * Child(title).
	 */
	public class Child {
		public String title;

		public Child(String s) {
			this.title = s;
		}
	}
}
