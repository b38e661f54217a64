/*
 * List adapter for point-redemption items. setContentList swaps in the list, stores its size in
 * the inherited adapterListCount and notifies observers, and getView fills each recycled row. A
 * row whose title equals the no_point_redemption_now string acts as a placeholder: it shows only
 * the title, with content and points emptied. Other rows show content, the needed points followed
 * by the food_chatin_point text, and an image from AppManager.COUPON_IMAGE_PATH, or the launcher
 * icon when no image is named.
 */
package Adapter;

import Abs.AbsBaseAdapter;

import Item.PointRedemptionItem;

import ViewHolder.PointRedemptionAdapterViewHolder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratanor.foodchain.R;
import com.dratanor.foodchain.manager.AppManager;
import com.dratanor.foodchain.manager.StevenImageLoader;

import java.util.ArrayList;

public class PointRedemptionAdapter extends AbsBaseAdapter{
	
	ArrayList<PointRedemptionItem> contentList;
	PointRedemptionAdapterViewHolder holder ;
	StevenImageLoader stevenImageLoader;
	
	public PointRedemptionAdapter(Context context) {
		super(context);
		
		
		// One loader is built per adapter and reused for every row.
		stevenImageLoader=new StevenImageLoader(context);
		
	}
	
	public void setContentList(ArrayList<PointRedemptionItem> contentList){
		this.contentList=contentList;
		
		adapterListCount=this.contentList.size();
		
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;
		
		if(convertView==null){
			vi=layoutInflater.inflate(R.layout.viewholder_point_redemption, null);
			
			holder=new PointRedemptionAdapterViewHolder();
			holder.background=(RelativeLayout)vi.findViewById(R.id.rl_container);
			holder.image=(ImageView)vi.findViewById(R.id.pointRedemptionAdapterViewHolderImage);
			holder.title=(TextView)vi.findViewById(R.id.pointRedemptionAdapterViewHolderTitle);
			holder.content=(TextView)vi.findViewById(R.id.pointRedemptionAdapterViewHolderContent);
			holder.point_need=(TextView)vi.findViewById(R.id.pointRedemptionAdapterViewHolderPrice);
			
			vi.setTag(holder);
		}else{
			holder=(PointRedemptionAdapterViewHolder) convertView.getTag();
		}
		
		// The item is fetched once and shared by all the setters below.
		PointRedemptionItem item=contentList.get(position);
		
		holder.background.setBackgroundResource(position%2==0?R.color.foodchain_list_background1:R.color.foodchain_list_background2);
		holder.title.setText(item.title);
		
		// Compares the title with the no_point_redemption_now resource string using exact,
		// case-sensitive equals.
		if(!item.title.equals(context.getString(R.string.no_point_redemption_now))){
			holder.content.setText(item.content);
			
			// For example, point_need 120 shows as "120" followed directly by the
			// food_chatin_point text, with no space added.
			holder.point_need.setText(String.valueOf(item.point_need)+context.getResources().getString(R.string.food_chatin_point));
			
			// An empty name or the literal text "null" gets the launcher icon. Any other name is
			// appended to COUPON_IMAGE_PATH and loaded as a "thumb".
			if(item.image.length()!=0&&!item.image.equalsIgnoreCase("null")){
				if(item.image.length()>0&&!item.image.equalsIgnoreCase("null")){
					stevenImageLoader.DisplayImage(AppManager.COUPON_IMAGE_PATH+item.image, (ImageView)holder.image, "thumb");
				}
			}
			else{
				holder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_launcher));
			}
		}
		else{
			// Both texts are cleared because a recycled row may still hold another item's content
			// and points.
			holder.content.setText("");
			holder.point_need.setText("");
		}
		
		
		
		return vi;
	}
}
