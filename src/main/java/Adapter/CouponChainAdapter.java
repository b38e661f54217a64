/*
 * Expandable list adapter for coupons. Each Coupon is a group titled by its item text, and each
 * entry in its groupItemCollection is a child row showing a title, content and an image. The
 * constructor registers expand and collapse listeners on the given list, and these keep a 0/1 flag
 * per group in groupStatus. Rows are recycled through a view holder stored as the view's tag.
 * Child images come from AppManager.COUPON_IMAGE_PATH plus the entry's image name, passed to
 * StevenImageLoader.
 */
package Adapter;

import Item.Coupon;

import ViewHolder.CouponAdapterViewHolder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratanor.foodchain.R;
import com.dratanor.foodchain.manager.AppManager;
import com.dratanor.foodchain.manager.StevenImageLoader;

import java.util.List;

public class CouponChainAdapter  extends BaseExpandableListAdapter{
	
	/**
	 * Held by reference, not copied. groupStatus is sized from it once in the constructor, so a
	 * group added later has no slot, and expanding it would index past the array.
	 */
	private List<Coupon> mGroupCollection;
	private ExpandableListView mExpandableListView;
	/**
	 * Indexed by group position: 1 while the group is expanded, 0 while it is collapsed.
	 */
	private int[] groupStatus;
	private Context context;
	private StevenImageLoader stevenImageLoader;

	public CouponChainAdapter(Context context,ExpandableListView pExpandableListView, List<Coupon> pGroupCollection){
		this.context=context;
		mGroupCollection = pGroupCollection;
		mExpandableListView=pExpandableListView;
		groupStatus=new int[mGroupCollection.size()];
		stevenImageLoader =new StevenImageLoader(this.context);

		
		// Setting these listeners replaces any expand or collapse listeners already on the list.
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
		// Returns the child's title string, not the CouponChild object.
		return mGroupCollection.get(groupPosition).groupItemCollection.get(childPosition).title;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Positions double as ids, so an id stays tied to an item only while the list order is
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
		
		final CouponAdapterViewHolder groupHolder;
		
	    if (groupRow == null) {
	    	
	    	// Inflating with a null parent means the root layout params from the XML are not
	    	// applied.
	    	groupRow = LayoutInflater.from(context).inflate(R.layout.viewholder_coupon_chain_group_row, null);
	    	
	        groupHolder = new CouponAdapterViewHolder();
	        
	        groupHolder.title=(TextView) groupRow.findViewById(R.id.couponChainAdapterViewHolderGroupTitle);
	        
            // Storing the holder in the tag lets a recycled row skip findViewById.
            groupRow.setTag(groupHolder);
	    }
	    else{
	    	groupHolder = (CouponAdapterViewHolder) groupRow.getTag();
	    }
	    
	    groupHolder.title.setText(mGroupCollection.get(groupPosition).item);
	   
		return groupRow;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View childRow = convertView;
	    if (childRow == null) {
	    	
	    	childRow = LayoutInflater.from(context).inflate(R.layout.viewholder_coupon_chain_child_row, null);
	    	
	    	CouponAdapterViewHolder childHolder = new CouponAdapterViewHolder();
	        
	    	childHolder.background=(RelativeLayout)childRow.findViewById(R.id.rl_childrow);
	    	childHolder.title=(TextView) childRow.findViewById(R.id.couponChainAdapterViewHolderTitle);
	    	childHolder.content=(TextView) childRow.findViewById(R.id.couponChainAdapterViewHolderChildContent);
	    	childHolder.image=(ImageView) childRow.findViewById(R.id.couponChainAdapterViewHolderChildImage);

	        childRow.setTag(childHolder);
	    }
	    
	    // The holder is read from the tag on both paths, so new and recycled rows are filled the
	    // same way.
	    final CouponAdapterViewHolder childHolder = (CouponAdapterViewHolder) childRow.getTag();
	    
	    final Coupon.CouponChild item = mGroupCollection.get(groupPosition).groupItemCollection.get(childPosition);

	    // Stripes follow the child index and restart in every group: children 0, 2 and 4 get
	    // background1, and children 1 and 3 get background2.
	    childHolder.background.setBackgroundResource(childPosition%2==0?R.color.foodchain_list_background1:R.color.foodchain_list_background2);
	    childHolder.title.setText(item.title);
	    childHolder.content.setText(item.content);
	    
	    // An empty name or the literal text "null" falls back to the launcher icon. Any other
	    // name, e.g. "a.jpg", is appended to COUPON_IMAGE_PATH and passed to the loader with the
	    // "thumb" tag.
	    if(item.image.length()!=0&&!item.image.equalsIgnoreCase("null")){
			stevenImageLoader.DisplayImage(AppManager.COUPON_IMAGE_PATH+item.image, (ImageView)childHolder.image, "thumb");
		}
		else{
			// Setting the fallback explicitly also replaces an image left on a recycled row.
			childHolder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_launcher));
		}
		

		return childRow;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
