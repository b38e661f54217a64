/*
 * Expandable list adapter for cuisine counts. Each CuisineCount is a group titled by its item
 * text, and each entry of its groupItemCollection becomes a child row showing a name and a count.
 * Expand and collapse listeners set on the given list record a 0/1 flag per group in groupStatus.
 * Group and child rows are recycled by keeping a view holder in the view's tag.
 */
package Adapter;

import Item.CuisineCount;

import ViewHolder.CuisineCountAdapterViewHolder;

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

public class CuisineChainAdapter extends BaseExpandableListAdapter{
	
	/**
	 * Held by reference. groupStatus is sized from it once, so a group added after construction
	 * has no slot in that array.
	 */
	private List<CuisineCount> mGroupCollection;
	private ExpandableListView mExpandableListView;
	/**
	 * Indexed by group position: 1 while the group is expanded, 0 while it is collapsed.
	 */
	private int[] groupStatus;
	private Context context;

	public CuisineChainAdapter(Context context,ExpandableListView pExpandableListView, List<CuisineCount> pGroupCollection){
		this.context=context;
		mGroupCollection = pGroupCollection;
		mExpandableListView=pExpandableListView;
		groupStatus=new int[mGroupCollection.size()];
		
		// These listeners replace any expand or collapse listeners already set on the list.
		setListEvent();
	}

	private void setListEvent() {

		mExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				groupStatus[groupPosition]=1;
			}
		});
		
		mExpandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			
			@Override
			public void onGroupCollapse(int groupPosition) {
				groupStatus[groupPosition]=0;
			}
		});
	}

	@Override
	public int getGroupCount() {
		return mGroupCollection.size();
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
	public String getChild(int groupPosition, int childPosition) {
		// Returns only the child's name string, the same text getChildView puts in the title.
		return mGroupCollection.get(groupPosition).groupItemCollection.get(childPosition).name;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Positions serve as ids, so an id follows an item only while the group order is
		// unchanged.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Unique within the group, as stable ids need.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View groupRow = convertView;
		
		final CuisineCountAdapterViewHolder groupHolder;
		
	    if (groupRow == null) {
	    	
	    	// Inflated without a parent, so the root layout params from the XML are not applied.
	    	groupRow = LayoutInflater.from(context).inflate(R.layout.viewholder_cuisine_chain_group_row, null);
	    	
	        groupHolder = new CuisineCountAdapterViewHolder();
	        
	        groupHolder.title=(TextView) groupRow.findViewById(R.id.cuisineChainAdapterViewHolderGroupTitle);
	        
            groupRow.setTag(groupHolder);
	    }
	    else{
	    	groupHolder = (CuisineCountAdapterViewHolder) groupRow.getTag();
	    }
	    
	    groupHolder.title.setText(mGroupCollection.get(groupPosition).item);
	   
		return groupRow;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View childRow = convertView;
	    if (childRow == null) {
	    	
	    	childRow = LayoutInflater.from(context).inflate(R.layout.viewholder_cuisine_chain_child_row, null);
	    	
	    	final CuisineCountAdapterViewHolder childHolder = new CuisineCountAdapterViewHolder();
	        
	    	childHolder.background=(RelativeLayout)childRow.findViewById(R.id.rl_childrow);
	    	childHolder.title=(TextView) childRow.findViewById(R.id.cuisineChainAdapterViewHolderTitle);
	    	childHolder.count=(TextView) childRow.findViewById(R.id.cuisineChainAdapterViewHolderChildCount);

	        childRow.setTag(childHolder);
	    }
	    
	    // The holder is read back from the tag on both the new and the recycled path, so both are
	    // filled by the same code below.
	    final CuisineCountAdapterViewHolder childHolder = (CuisineCountAdapterViewHolder) childRow.getTag();

	    // Stripes restart in each group: even child indexes get background1 and odd ones get
	    // background2, e.g. child 3 is background2.
	    childHolder.background.setBackgroundResource(childPosition%2==0?R.color.foodchain_list_background1:R.color.foodchain_list_background2);
	    childHolder.title.setText(mGroupCollection.get(groupPosition).groupItemCollection.get(childPosition).name);
	    childHolder.count.setText(mGroupCollection.get(groupPosition).groupItemCollection.get(childPosition).count);

		return childRow;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
