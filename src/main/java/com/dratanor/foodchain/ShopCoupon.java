/*
 * Lists the coupons of one shop and opens CouponDetail for a tapped row. The shop id comes from
 * the "shop_id" extra. Every onResume calls http_getDiscountById, which needs a stored location
 * and a network and posts restaurant id, lat and log on a background thread. OnHttpResponse
 * rebuilds couponChildArray and a fresh adapter, and onItemClick reads from that same array by
 * list position.
 */
package com.dratanor.foodchain;

import Abs.AbsActivity;

import Adapter.SingleShopCouponAdapter;

import Item.Coupon;
import Item.ShopLocation;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.dratanor.foodchain.manager.AppManager;
import com.dratanor.foodchain.manager.HttpManager;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopCoupon extends AbsActivity implements HttpManager.OnHttpResponseListener, AdapterView.OnItemClickListener
{

	private ListView listview_coupon_chain;
	SingleShopCouponAdapter singleShopCouponAdapter;
	/**
	 * Replaced whole on each getDiscountById response. onItemClick relies on it holding the same
	 * rows, in the same order, as were given to the adapter.
	 */
	private ArrayList<Coupon.CouponChild> couponChildArray=new ArrayList<Coupon.CouponChild>(); 
	private ShopLocation shop = null;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Intent intent = this.getIntent(); 
		 Bundle bundle = intent.getExtras();
		 
		 shop = new ShopLocation();
		 if(bundle != null)
		 {
			 // Without extras, shop_location_id keeps the default of a new ShopLocation, and that
			 // value is what gets posted.
			 shop.shop_location_id = bundle.getString("shop_id");
		 }
		 
		 listview_coupon_chain.setOnItemClickListener(this);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// This runs on every return to the screen, not only the first, so the coupon list is
		// reloaded each time the activity comes to the front.
		http_getDiscountById();
	}

	@Override
	protected void findViewByID()
	{
		setContentView(R.layout.activity_shop_coupon);
		listview_coupon_chain=(ListView)findViewById(R.id.listview_shop_coupon_chain);
	}
	
	/*********************/
	/**** HTTP Method ****/
	/*********************/

	private void http_getDiscountById() 
	{
		// When no location is stored, a dialog is shown and no request is sent.
		final LatLng currentlyLocation = AppManager.getMyLocation(this);
		if(currentlyLocation == null)
		{
			setAlertDialog(getString(R.string.dialog_fail),
			getString(R.string.dialog_no_location), "OK");
		}
		else
		{
			if (AppManager.checkNetwork(this))
			{
				final ProgressDialog pd = ProgressDialog.show(ShopCoupon.this,
						"", "Loading...",
						true, false);
				final HttpManager httpManager = new HttpManager(ShopCoupon.this);
				httpManager.setOnHttpResponseListener(this);

				Thread thread = new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						ArrayList<BasicNameValuePair> postArrayList = new ArrayList<BasicNameValuePair>();
		
						postArrayList.add(new BasicNameValuePair("restaurant_id", shop.shop_location_id));
						postArrayList.add(new BasicNameValuePair("lat", String.valueOf(currentlyLocation.latitude)));
						// The longitude is sent under the key "log".
						postArrayList.add(new BasicNameValuePair("log", String.valueOf(currentlyLocation.longitude)));
		
						httpManager.startConnection(AppManager.API.getDiscountById, postArrayList);
						pd.dismiss();
					}
				});
				thread.start();
			}
			else
			{
				setAlertDialog(getString(R.string.dialog_fail),
						getString(R.string.noNetWork), "OK");
			}
		}
	}

	@Override
	public void OnHttpResponse(String response, String apiType)
	{
		if (apiType.equals(AppManager.API.getDiscountById))
		{
			// When parsing succeeds, a new list and adapter replace the old ones, so a "500" or
			// any other non-zero result leaves an empty list on screen.
			couponChildArray = new ArrayList<Coupon.CouponChild>();
			singleShopCouponAdapter = new SingleShopCouponAdapter(this);
			try
			{
				JSONObject json = new JSONObject(response);
				String result = json.getString("result");
				
				if(result.compareTo("0") == 0)
				{
					if(json.has("coupon"))
					{
						JSONArray jArrayCoupon = json.getJSONArray("coupon");
						// Each array element becomes one CouponChild in array order, so three
						// coupon objects fill positions 0, 1 and 2.
						for(int x=0;x<jArrayCoupon.length();x++)
						{
							JSONObject json_data = jArrayCoupon.getJSONObject(x);
							Coupon.CouponChild coupon = Coupon.CouponChild.newInstance(json_data);
							
							couponChildArray.add(coupon);
						}
						singleShopCouponAdapter.setContentList(couponChildArray);
					}
				}
				else if(result.compareTo("500") == 0)
				{
					// A "500" result reuses the no-location message, and the empty adapter is
					// still attached below.
					setAlertDialog(getString(R.string.dialog_fail),
							getString(R.string.dialog_no_location), getString(R.string.confirm));
				}
				
				// setAdapter goes through runOnUiThread because Android views may only be changed
				// on the UI thread.
				runOnUiThread(new Runnable() 
				{
					@Override
					public void run()
					{
						listview_coupon_chain.setAdapter(singleShopCouponAdapter);
					}
				});
			}
			catch(JSONException e)
			{
				setToast(response, true);
			}
		}
	}
	
/********************/
/**** list method ***/
/********************/	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
        Intent intent = new Intent(this, CouponDetail.class);
		Bundle bundle = new Bundle();
		// position indexes couponChildArray directly. Every field is copied under the same keys
		// ShakeCoupon uses when it opens ShakeCouponDetail.
		bundle.putString("coupon_id", couponChildArray.get(position).id);
		bundle.putString("title", couponChildArray.get(position).title);
		bundle.putString("content", couponChildArray.get(position).content);
		bundle.putString("image", couponChildArray.get(position).image);
		bundle.putString("shop_id", couponChildArray.get(position).shop_id);
		bundle.putString("terms_n_conds", couponChildArray.get(position).terms_n_conds);
		bundle.putString("valid_date", couponChildArray.get(position).valid_date);
		bundle.putString("expire_date", couponChildArray.get(position).expire_date);
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
