/*
 * Feeds an ExpandableListView from a list of MenuListItem groups, each holding its rows in
 * groupItemCollection. Counts and items are read from that list on every call, so the caller's
 * list is used as it stands and changes to it show on the next redraw. Each group or child row is
 * inflated only when no recycled view is offered, and its MenuListViewHolder is kept in the view's
 * tag. Child rows get alternating background colours by their position in the group.
 */
package Adapter;

import Item.MenuListItem;
import ViewHolder.MenuListViewHolder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratanor.foodchain.R;

import java.util.ArrayList;

/**
 * The side menu: one group per section, its rows below it.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {
	private Context context;
	/**
	 * Shared with the caller, and every count and lookup indexes into it, so a position beyond its
	 * size throws from ArrayList.get.
	 */
	private ArrayList<MenuListItem> groupCollection;

	public ExpandableListAdapter(Context context, ExpandableListView expandableListView, ArrayList<MenuListItem> groupCollection) {
		this.context = context;
		this.groupCollection = groupCollection;
	}

	@Override
	public MenuListItem.Child getChild(int groupPosition, int childPosition) {
		// Index groupPosition into the group list, then childPosition into that group's own row
		// list.
		return groupCollection.get(groupPosition).groupItemCollection.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		MenuListViewHolder childHolder;
		// Inflate and look up views only for a new row; a recycled row brings the holder stored in
		// its tag below.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.viewholder_menu_list_child_row, null);
			childHolder = new MenuListViewHolder();
			childHolder.background = (LinearLayout) convertView.findViewById(R.id.ll_menu_list_childrow);
			childHolder.title = (TextView) convertView.findViewById(R.id.textview_menu_list_child_title);
			convertView.setTag(childHolder);
		} else {
			childHolder = (MenuListViewHolder) convertView.getTag();
		}
		// Colour by childPosition parity, restarting in every group: rows 0, 2 and 4 take
		// background1 and rows 1 and 3 take background2. It is set on every call because a
		// recycled view keeps the colour of the row it last showed.
		childHolder.background.setBackgroundResource(childPosition % 2 == 0 ? R.color.foodchain_list_background1 : R.color.foodchain_list_background2);
		childHolder.title.setText(getChild(groupPosition, childPosition).title);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groupCollection.get(groupPosition).groupItemCollection.size();
	}

	@Override
	public MenuListItem getGroup(int groupPosition) {
		return groupCollection.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupCollection.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		MenuListViewHolder groupHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.viewholder_menu_list_group_row, null);
			groupHolder = new MenuListViewHolder();
			groupHolder.title = (TextView) convertView.findViewById(R.id.textview_menu_list_group_title);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (MenuListViewHolder) convertView.getTag();
		}
		// The group header shows MenuListItem.item, and its holder has only the title set, with no
		// background.
		groupHolder.title.setText(getGroup(groupPosition).item);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
