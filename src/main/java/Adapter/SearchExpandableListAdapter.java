/*
 * Feeds a two-level expandable list of search results. Each SearchListItem is a group header
 * showing its item text, and its groupItemCollection supplies the child rows with title, distance
 * and sort key. The constructor takes the list view itself so it can install expand and collapse
 * listeners that record each group's state in groupStatus. Group and child ids are their
 * positions, and row views are reused through holders stored in each view's tag.
 */
package Adapter;

import Item.SearchListItem;

import ViewHolder.SearchListViewHolder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratanor.foodchain.R;

import java.util.List;

public class SearchExpandableListAdapter extends BaseExpandableListAdapter  {
	private List<SearchListItem> mGroupCollection;
	private Context context;
	private ExpandableListView mExpandableListView;
	/**
	 * Holds one entry per group: 1 when expanded and 0 when collapsed. It is sized from the group
	 * count at construction, so a group index beyond that size would throw
	 * ArrayIndexOutOfBoundsException in the listeners.
	 */
	private int[] groupStatus;
	
	public SearchExpandableListAdapter(Context context,ExpandableListView pExpandableListView,List<SearchListItem> pGroupCollection) {
	     this.context = context;
	     this.mGroupCollection = pGroupCollection;
	     this.mExpandableListView=pExpandableListView;
	     groupStatus=new int[mGroupCollection.size()];
	     // Runs after groupStatus is allocated, so the listeners always have an array to write
	     // into.
	     setListEvent();
	     
	 }
	
	private void setListEvent(){
		mExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener(){
			@Override
			public void onGroupExpand(int groupPosition) {
                groupStatus[groupPosition] = 1;
            }            
        });

        mExpandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener(){
			@Override
			public void onGroupCollapse(int groupPosition) {
                groupStatus[groupPosition] = 0;
            }            
        });

	}
	
	@Override
	public String getChild(int groupPosition, int childPosition) {
		 return mGroupCollection.get(groupPosition).groupItemCollection.get(childPosition).title;
	}
	

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is just the child's position within its group, so children in different groups
		// share ids such as 0 and 1.
		return childPosition;
	}
	

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		SearchListViewHolder childHolder;
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.viewholder_searchlist_child_row,null);
			childHolder =  new SearchListViewHolder();
			
			childHolder.background=(RelativeLayout)convertView.findViewById(R.id.rl_childrow);
			childHolder.title = (TextView) convertView.findViewById(R.id.textview_child_title);
			childHolder.distance = (TextView) convertView.findViewById(R.id.textview_child_distance);
			childHolder.sortKey = (TextView) convertView.findViewById(R.id.textview_child_sortkey);
			convertView.setTag(childHolder);
		}else{
			childHolder=(SearchListViewHolder)convertView.getTag();
		}
		 
		// The alternation counts from the first child of each group, so every group's first child
		// gets the first background.
		childHolder.background.setBackgroundResource(childPosition%2==0?R.color.foodchain_list_background1:R.color.foodchain_list_background2);
	
		// An empty title falls back to name_eng. A child whose title has length 0 shows its
		// English name, and any other title is shown as is.
		childHolder.title.setText(mGroupCollection.get(groupPosition).groupItemCollection.get(childPosition).title.length()>0?mGroupCollection.get(groupPosition).groupItemCollection.get(childPosition).title:mGroupCollection.get(groupPosition).groupItemCollection.get(childPosition).name_eng);
		childHolder.distance.setText(mGroupCollection.get(groupPosition).groupItemCollection.get(childPosition).distance);
		childHolder.sortKey.setText(mGroupCollection.get(groupPosition).groupItemCollection.get(childPosition).sortKey);
		
		return convertView;
	}


	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	

	@Override
	public int getChildrenCount(int groupPosition) {
		return mGroupCollection.get(groupPosition).groupItemCollection.size();
	}
	

	@Override
	public Object getGroup(int groupPosition) {
		return mGroupCollection.get(groupPosition);
	}
	

	@Override
	public int getGroupCount() {
		 return mGroupCollection.size();
	}
	

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Group rows use the same holder type but fill only its title view.
		SearchListViewHolder groupHolder;
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.viewholder_searchlist_group_row,null);
			groupHolder =  new SearchListViewHolder();
			groupHolder.title=(TextView)convertView.findViewById(R.id.textview_grouprow_search);
			convertView.setTag(groupHolder);
		}else{
			groupHolder=(SearchListViewHolder)convertView.getTag();
		}
		
		groupHolder.title.setText(mGroupCollection.get(groupPosition).item);
		return convertView;
	}
	

	@Override
	public boolean hasStableIds() {
	    // Ids here are positions, so they stay the same only while the group and child lists keep
	    // their order.
	    return true;
	}

}
