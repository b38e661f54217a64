/*
 * Shows one shop's details. onCreate reads a shop_id extra, loads the ShopLocation through
 * DatabaseHelper and writes the name header. It then turns each non-empty shop field into a
 * labelled ShopDetailPageItem, in a fixed order, and hands that list to addContentView.
 * addContentView inflates one row per item into a vertical container. The two views it writes to
 * are bound only in findViewByID, so they must be set before onCreate reaches the name header.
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

import com.dratanor.foodchain.manager.DatabaseHelper;

import java.util.ArrayList;

public class ShopDetailInfo extends AbsActivity {
	private TextView textview_shop_name;
	
	private LinearLayout ll_shop_detail_content_container;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle b = this.getIntent().getExtras();
		String shopID = null;
		if (b != null) {
			shopID = b.getString("shop_id");
		}
		
		ShopLocation shop = DatabaseHelper.getShopLocationById(shopID);
		// When both names are non-empty they are stacked on two lines. Otherwise whichever name is
		// non-empty is shown, and when both are empty the header gets the empty English name.
		if (shop.shop_name.length() > 0 && shop.shop_name_eng.length() > 0) {
			textview_shop_name.setText(shop.shop_name + "\n" + shop.shop_name_eng);
		} else {
			textview_shop_name.setText(shop.shop_name.length() > 0 ? shop.shop_name : shop.shop_name_eng);
		}
		
		ArrayList<ShopDetailPageItem> myCouponItemList = new ArrayList<ShopDetailPageItem>();
		myCouponItemList.clear();
		
		// Rows are added in this fixed order, and each is skipped when its field is empty. The two
		// description rows carry an empty title, so they show content only.
		if (shop.shop_food.length() > 0) {
			myCouponItemList.add(new ShopDetailPageItem(getString(R.string.shop_detail_list_food) + ":", shop.shop_food, 0));
		} 
		if (shop.shop_description.length() > 0) {
			myCouponItemList.add(new ShopDetailPageItem("", shop.shop_description, 0));
		}
		if (shop.shop_address.length() > 0) {
			// The English address is appended on a new line only when the main address exists, so
			// an English address on its own produces no row.
			myCouponItemList.add(new ShopDetailPageItem(getString(R.string.shop_detail_list_address) + ":", shop.shop_address + (shop.shop_address_eng.length() > 0 ? "\n" + shop.shop_address_eng : ""), 0));
		}
		if (shop.shop_contact.length() > 0) {
			myCouponItemList.add(new ShopDetailPageItem(getString(R.string.shop_detail_list_tel) + ":", shop.shop_contact, 0));
		}
		if (shop.shop_open.length() > 0) {
			myCouponItemList.add(new ShopDetailPageItem(getString(R.string.shop_detail_list_opentime) + ":", shop.shop_open, 0));
		}
		if (shop.shop_seat.length() > 0) {
			myCouponItemList.add(new ShopDetailPageItem(getString(R.string.shop_detail_list_seat) + ":", shop.shop_seat, 0));
		}
		if (shop.shop_price.length() > 0) {
			myCouponItemList.add(new ShopDetailPageItem(getString(R.string.shop_detail_list_price) + ":", shop.shop_price, 0));
		}
		if (shop.shop_description_eng.length() > 0) {
			myCouponItemList.add(new ShopDetailPageItem("", shop.shop_description_eng, 0));
		}
		
		addContentView(myCouponItemList);
	}
	
	@Override
	protected void findViewByID() {
		setContentView(R.layout.activity_shop_detail_info);
		
		ll_shop_detail_content_container = (LinearLayout) findViewById(R.id.ll_shop_detail_content_container);
		
		textview_shop_name = (TextView) findViewById(R.id.textview_shop_name);
	}
	
	private class ShopDetailPageViewHolder {
		RelativeLayout background;
		TextView title;
		TextView content;
		ImageView rank;
	}
	
	private class ShopDetailPageItem {
		String title;
		String content;
		int drawable = 0;
		public ShopDetailPageItem(String title, String content, int drawable) {
			this.title = title;
			this.content = content;
			this.drawable = drawable;
		}
	}
	
	/**
	 * Inflates viewholder_shop_detail once per item, fills it and appends it to
	 * ll_shop_detail_content_container in list order. Rows are only ever added, so each call grows
	 * the container further.
	 */
	private void addContentView(ArrayList<ShopDetailPageItem> contentList) {
		int i = 0;
		for (ShopDetailPageItem content : contentList) {
			ShopDetailPageViewHolder viewHolder;		
			View contentLayout = getLayoutInflater().inflate(R.layout.viewholder_shop_detail, null);
			
			viewHolder = new ShopDetailPageViewHolder() ;
		
			viewHolder.background = (RelativeLayout) contentLayout.findViewById(R.id.shopDetailAdapterViewHolderContainer);
			
			viewHolder.title= (TextView) contentLayout.findViewById(R.id.shopDetailAdapterViewHolderTitle);
			viewHolder.content = (TextView) contentLayout.findViewById(R.id.shopDetailAdapterViewHolderContent);
			
			viewHolder.rank = (ImageView) contentLayout.findViewById(R.id.shopDetailAdapterViewHolderRankImage);
				
				
			// Row colours alternate by position: items 0, 2 and 4 get foodchain_list_background1,
			// while items 1 and 3 get foodchain_list_background2.
			viewHolder.background.setBackgroundResource(i++%2==0?R.color.foodchain_list_background1:R.color.foodchain_list_background2);
			
			// An empty title or content sets that TextView to GONE, so it takes no space instead
			// of leaving a blank line.
			if (content.title.length()>0) {
				viewHolder.title.setText(content.title);
			} else {
				viewHolder.title.setVisibility(View.GONE);
			}
			
			if (content.content.length()>0) {
				viewHolder.content.setText(content.content);
			} else {
				viewHolder.content.setVisibility(View.GONE);
			}
			
			// Zero means no rank image, so the image view is made visible only for a nonzero
			// resource id.
			if(content.drawable != 0) {
				viewHolder.rank.setVisibility(View.VISIBLE);
				viewHolder.rank.setImageResource(content.drawable);
			}
			
			ll_shop_detail_content_container.addView(contentLayout); 
		} 
	}
}
