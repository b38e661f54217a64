/*
 * Lists chain coupons in two groups, nearby and all restaurants, both always expanded, and opens
 * CouponDetail for a tapped coupon. onCreate starts a worker thread that sends the device's
 * latitude and longitude through HttpManager. OnHttpResponse splits the reply's nearby and
 * location arrays into nearbyList and farawayList. setupListItem then builds the groups and
 * adapter on the UI thread. Group 0 is nearbyList and group 1 is farawayList both in the adapter
 * and in onChildClick, so the two must keep that order.
 */
package com.dratanor.foodchain;

import Abs.AbsActivity;

import Adapter.CouponChainAdapter;

import Item.Coupon;
import Item.Coupon.CouponChild;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.google.android.gms.maps.model.LatLng;
import com.dratanor.foodchain.manager.AppManager;
import com.dratanor.foodchain.manager.HttpManager;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedemptionChain extends AbsActivity implements ExpandableListView.OnChildClickListener, HttpManager.OnHttpResponseListener
{
	private ExpandableListView expandablelistview_coupon_chain;

	private CouponChainAdapter couponChainAdapter;

	/**
	 * Children of group 0 and group 1; both are rebuilt as new lists on each response.
	 */
	private ArrayList<CouponChild> nearbyList = new ArrayList<CouponChild>();
	private ArrayList<CouponChild> farawayList = new ArrayList<CouponChild>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		expandablelistview_coupon_chain.setOnChildClickListener(this);
		expandablelistview_coupon_chain.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
			{
				// Returning true consumes the group click, so tapping a header never collapses it;
				// setupListItem expands every group.
				return true;
			}
		});

		http_get_redemption();
	}

	@Override
	protected void findViewByID()
	{
		setContentView(R.layout.activity_coupon_chain);
		expandablelistview_coupon_chain = (ExpandableListView)findViewById(R.id.listview_coupon_chain);
	}

	/**
	 * Builds exactly two groups in fixed order, nearby then all restaurants, even when either list
	 * is empty, and creates a new adapter on each call.
	 */
	private void setupListItem(ArrayList<CouponChild> nearList, ArrayList<CouponChild> farawayList)
	{
		ArrayList<Coupon> coupon = new ArrayList<Coupon>();

		Coupon groupItem = new Coupon();
		groupItem.item = getString(R.string.nearby_restaurant);
		int i;
		for (i = 0; i < nearList.size(); i++)
		{
			groupItem.groupItemCollection.add(nearList.get(i));
		}
		coupon.add(groupItem);

		groupItem = new Coupon();
		groupItem.item = getString(R.string.all_restaurant);

		for (i = 0; i < farawayList.size(); i++)
		{
			groupItem.groupItemCollection.add(farawayList.get(i));
		}
		coupon.add(groupItem);

		couponChainAdapter = new CouponChainAdapter(this, expandablelistview_coupon_chain, coupon);
		expandablelistview_coupon_chain.setAdapter(couponChainAdapter);

		// Expands every group so all coupons show without tapping a header.
		for (i = 0; i < couponChainAdapter.getGroupCount(); i++)
			expandablelistview_coupon_chain.expandGroup(i);
	}

	private void http_get_redemption()
	{
		if (AppManager.checkNetwork(this))
		{
			ProgressDialog pd;
			pd = ProgressDialog.show(this, "", "Loading...", true, false);

			HttpManager httpManager = new HttpManager(this);
			httpManager.setOnHttpResponseListener(this);

			final Context chain = this;

			Thread thread = new Thread(new Runnable() {
				@Override
				public void run()
				{
					ArrayList<BasicNameValuePair> postArrayList = new ArrayList<BasicNameValuePair>();

					LatLng currentlyLocation = AppManager.getMyLocation(chain);
					// Coordinates are sent as decimal text, with the longitude under the key log.
					postArrayList.add(new BasicNameValuePair("lat", currentlyLocation.latitude + ""));
					postArrayList.add(new BasicNameValuePair("log", currentlyLocation.longitude + ""));

					httpManager.startConnection(AppManager.API.getRedemptionChain, postArrayList);
					pd.dismiss();
				}
			});
			thread.start();
		}
		else
			setAlertDialog(getString(R.string.dialog_fail), getString(R.string.noNetWork), "OK");
	}

	@Override
	public void OnHttpResponse(String response, String apiType)
	{
		if (apiType.equals(AppManager.API.getRedemptionChain))
		{
			// Fresh lists for each response keep a repeated reply from appending duplicates.
			nearbyList = new ArrayList<CouponChild>();
			farawayList = new ArrayList<CouponChild>();

			try
			{
				JSONObject json = new JSONObject(response);
				String result = json.getString("result");

				if (result.compareTo("0") == 0)
				{

					// Pass d = 0 reads "nearby" into nearbyList and d = 1 reads "location" into
					// farawayList; a missing key leaves that list empty.
					for (int d = 0; d < 2; d++)
					{
						if (json.has(d == 0 ? "nearby" : "location"))
						{
							JSONArray jArrayNear = json.getJSONArray(d == 0 ? "nearby" : "location");
							for (int i = 0; i < jArrayNear.length(); i++)
							{
								JSONObject json_data = jArrayNear.getJSONObject(i);

								CouponChild coupon = CouponChild.newInstance(json_data);
								if (d == 0)
									nearbyList.add(coupon);
								else
									farawayList.add(coupon);
							}
						}
					}
				}
				else if (result.compareTo("500") == 0)
					setAlertDialog(getString(R.string.dialog_fail), getString(R.string.dialog_no_location), getString(R.string.confirm));

				// Runs for any reply that parsed, so after "500" or any other non-zero result the
				// screen shows both groups with no children.
				runOnUiThread(new Runnable() {
					@Override
					public void run()
					{
						setupListItem(nearbyList, farawayList);
					}
				});
			}
			catch (JSONException e)
			{
				// For unparsable JSON the raw response text is shown as a toast and the list is
				// not built.
				setToast(response, true);
			}
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
	{
		Intent intent = new Intent(this, CouponDetail.class);

		Bundle bundle = new Bundle();
		CouponChild coupon = null;

		// groupPosition follows setupListItem's order: 0 is nearby and 1 is all restaurants.
		switch (groupPosition)
		{
			case 0:
				coupon = nearbyList.get(childPosition);
				break;

			case 1:
				coupon = farawayList.get(childPosition);
				break;
		}

		bundle.putString("coupon_id", coupon.id);
		bundle.putString("title", coupon.title);
		bundle.putString("content", coupon.content);
		bundle.putString("image", coupon.image);
		bundle.putString("shop_id", coupon.shop_id);
		bundle.putString("terms_n_conds", coupon.terms_n_conds);
		bundle.putString("valid_date", coupon.valid_date);
		bundle.putString("expire_date", coupon.expire_date);
		intent.putExtras(bundle);

		startActivity(intent);

		// Returning false leaves the click unconsumed.
		return false;
	}
}
