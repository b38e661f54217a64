/*
 * Builds a terms-and-details page for a ticket's shop. onCreate loads the shop from the local
 * database by the "id" extra and collects title and content pairs as ShopDetailPageItem rows,
 * taken from the intent extras and the shop record. addContentView then inflates one row layout
 * per item into the container, in list order.
 */
package com.dratanor.foodchain;

import Abs.AbsActivity;

import Item.ShopLocation;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratanor.foodchain.manager.AppManager;
import com.dratanor.foodchain.manager.DatabaseHelper;

import java.util.ArrayList;

public class TicketTNC extends AbsActivity{

	private TextView textview_shop_name;
	private LinearLayout ll_ticket_tnc_content_container;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Defaults to an empty id when the intent has no extras.
		String shopID = "";
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			shopID = bundle.getString("id");
		}
		ShopLocation selectedShop = DatabaseHelper.getShopLocationById(shopID);
		
		textview_shop_name.setText(selectedShop.shop_name);
		ArrayList<ShopDetailPageItem> myCouponItemList = new ArrayList<ShopDetailPageItem>();
		myCouponItemList.clear();
		
		// The first row has an empty title, so only the general ticket terms text is shown.
		myCouponItemList.add(new ShopDetailPageItem("", AppManager.tnc.remote_ticket_tc, 0));
		myCouponItemList.add(new ShopDetailPageItem(getResources().getString(R.string.ticket_tnc_gettime)+":", bundle.getString("gettime"),0));
		// Joins section name and party size. For example, range_name "Lunch" and no_of_ppl "4"
		// give Lunch(4, then the person string, then a closing bracket.
		myCouponItemList.add(new ShopDetailPageItem(getResources().getString(R.string.ticket_tnc_time_range)+":", bundle.getString("range_name")+"("+bundle.getString("no_of_ppl")+getResources().getString(R.string.person)+")",0));
		// Address, phone, opening hours and seats are each added only when the shop field is
		// non-empty, so no row shows blank content.
		if(selectedShop.shop_address.length()>0)myCouponItemList.add(new ShopDetailPageItem(getResources().getString(R.string.ticket_tnc_address)+":", selectedShop.shop_address,0));
		if(selectedShop.shop_contact.length()>0)myCouponItemList.add(new ShopDetailPageItem(getResources().getString(R.string.ticket_tnc_tel)+":", selectedShop.shop_contact,0));
		if(selectedShop.shop_open.length()>0)myCouponItemList.add(new ShopDetailPageItem(getResources().getString(R.string.ticket_tnc_openhour)+":", selectedShop.shop_open,0));
		if(selectedShop.shop_seat.length()>0)myCouponItemList.add(new ShopDetailPageItem(getResources().getString(R.string.ticket_tnc_seat)+":", selectedShop.shop_seat,0));
		
		addContentView(myCouponItemList);
		
	}
	
	@Override
	protected void findViewByID() {
		setContentView(R.layout.activity_ticket_tnc);
		ll_ticket_tnc_content_container = (LinearLayout) findViewById(R.id.ll_ticket_tnc_content_container);
		textview_shop_name = (TextView) findViewById(R.id.textview_shop_name);
	}
	
	/**
	 * Holds the four views looked up in one inflated row; a new holder is made for each row and is
	 * not kept afterwards.
	 */
	private class ShopDetailPageViewHolder{
		RelativeLayout background;
		TextView title;
		TextView content;
		ImageView rank;
	}
	
	private class ShopDetailPageItem{
		String title;
		String content;
		/**
		 * A value of 0 means no image, and every row built in onCreate passes 0.
		 */
		int drawable = 0;
		
		public ShopDetailPageItem(String title,String content,int drawable){
			this.title = title;
			this.content = content;
			this.drawable = drawable;
		}
	}
	
	private void addContentView(ArrayList<ShopDetailPageItem> contentList){
		int position = 0;
		
		for(ShopDetailPageItem item:contentList){
			View contentLayout = getLayoutInflater().inflate(R.layout.viewholder_shop_detail, null);
			
			ShopDetailPageViewHolder holder = new ShopDetailPageViewHolder();
			holder.background = (RelativeLayout)contentLayout.findViewById(R.id.shopDetailAdapterViewHolderContainer);
			holder.title = (TextView)contentLayout.findViewById(R.id.shopDetailAdapterViewHolderTitle);
			holder.content = (TextView)contentLayout.findViewById(R.id.shopDetailAdapterViewHolderContent);
			holder.rank = (ImageView)contentLayout.findViewById(R.id.shopDetailAdapterViewHolderRankImage);
			
			// alternate row background colours
			holder.background.setBackgroundResource(position++%2==0?R.color.foodchain_list_background1:R.color.foodchain_list_background2);
			
			// An empty title or content hides that text view with GONE, so it takes up no space.
			if(item.title.length()>0)holder.title.setText(item.title);
			else holder.title.setVisibility(View.GONE);
			
			if(item.content.length()>0)holder.content.setText(item.content);
			else holder.content.setVisibility(View.GONE);
			
			// With drawable 0, the rank image is left as the row layout defines it.
			if(item.drawable!=0){
				holder.rank.setVisibility(View.VISIBLE);
				holder.rank.setImageResource(item.drawable);
			}
			ll_ticket_tnc_content_container.addView(contentLayout);
		}
	}
}
