/*
 * Lists the coupons of one shop, each row showing a title, body text and a thumbnail image.
 * setContentList stores the CouponChild list and its size and triggers a redraw. getView reuses
 * rows through a holder kept in the view's tag and asks the adapter's own image loader to load
 * each picture into the row's ImageView.
 */
package Adapter;

import Abs.AbsBaseAdapter;

import Item.Coupon;

import ViewHolder.CouponAdapterViewHolder;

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

public class SingleShopCouponAdapter extends AbsBaseAdapter {

	CouponAdapterViewHolder holder;
	ArrayList<Coupon.CouponChild> contentList;
	/**
	 * Each constructor creates its own loader from the context, so every adapter instance has a
	 * separate loader.
	 */
	StevenImageLoader stevenImageLoader;
	public SingleShopCouponAdapter(Context context) {
		super(context);
		stevenImageLoader = new StevenImageLoader(context);
	}
	
	public SingleShopCouponAdapter(Context context,StevenImageLoader imageLoader) {
		super(context);
		stevenImageLoader = new StevenImageLoader(context);
	}
	/**
	 * The list must not be null, since size() is called straight away.
	 */
	public void setContentList(ArrayList<Coupon.CouponChild> contentList){
		this.contentList = contentList;
		adapterListCount = this.contentList.size();
		this.notifyDataSetChanged();
		
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
        
        if(convertView==null){
            vi = layoutInflater.inflate(R.layout.viewholder_coupon_chain_child_row, null);
            holder =  new CouponAdapterViewHolder();
            holder.background=(RelativeLayout)vi.findViewById(R.id.rl_childrow);
            holder.title=(TextView)vi.findViewById(R.id.couponChainAdapterViewHolderTitle);
            holder.content=(TextView)vi.findViewById(R.id.couponChainAdapterViewHolderChildContent);
            holder.image = (ImageView)vi.findViewById(R.id.couponChainAdapterViewHolderChildImage); 
            
            
            vi.setTag(holder);
        }else{
        	holder=(CouponAdapterViewHolder)convertView.getTag();
        }
        
        holder.background.setBackgroundResource(position%2==0?R.color.foodchain_list_background1:R.color.foodchain_list_background2);
        holder.title.setText(contentList.get(position).title);
        
        holder.content.setText(contentList.get(position).content);
        // The image address is the coupon image path constant followed by the item's image name.
        // The third argument, "thumb", is passed to the loader unchanged.
        stevenImageLoader.DisplayImage(AppManager.COUPON_IMAGE_PATH+contentList.get(position).image, holder.image,"thumb");
        return vi;
	}

}
