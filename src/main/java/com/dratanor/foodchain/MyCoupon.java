/*
 * Lists the member's coupons in two always-expanded groups, nearby and all restaurants, fetched
 * again each time the screen resumes. http_get_coupon posts the login id, token and location on a
 * worker thread, and OnHttpResponse parses the 'coupon' and 'coupon_other' arrays. The UI thread
 * then swaps in both lists and rebuilds the adapter. onChildClick takes the coupon from the tapped
 * group's list and opens its detail, and Back always opens MenuList.
 */
package com.dratanor.foodchain;

import Abs.AbsActivity;

import Adapter.CouponChainAdapter;

import Item.Coupon;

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

public class MyCoupon extends AbsActivity implements ExpandableListView.OnChildClickListener,
		HttpManager.OnHttpResponseListener {

	private ExpandableListView listview_mycoupon;
	/**
	 * Coupons shown in group 0; replaced as a whole after each fetch rather than changed in place.
	 */
	private ArrayList<Coupon.CouponChild> nearbyList = new ArrayList<Coupon.CouponChild>();
	/**
	 * Coupons shown in group 1; replaced together with nearbyList.
	 */
	private ArrayList<Coupon.CouponChild> farawayList = new ArrayList<Coupon.CouponChild>();
	private CouponChainAdapter cuisineChainAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listview_mycoupon.setOnChildClickListener(this);
		// Consuming group clicks keeps both groups expanded.
		listview_mycoupon.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

				return true;
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		// Refetches on every resume, so the list reflects coupons used or gained on other screens.
		http_get_coupon();
	}

	@Override
	protected void findViewByID() {
		setContentView(R.layout.activity_my_coupon);
		listview_mycoupon = (ExpandableListView) findViewById(R.id.listview_mycoupon);
	}

	/**
	 * Always builds two groups, even when a list is empty, so group positions 0 and 1 keep
	 * matching nearbyList and farawayList.
	 */
	private void setupListItem(ArrayList<Coupon.CouponChild> nearList, ArrayList<Coupon.CouponChild> farawayList) {
		ArrayList<Coupon> coupon = new ArrayList<Coupon>();
		Coupon group = new Coupon();

		group.item = getResources().getString(R.string.nearby_restaurant);
		for (int i = 0; i < nearList.size(); i++) {
			group.groupItemCollection.add(nearList.get(i));
		}

		coupon.add(group);
		group = new Coupon();
		group.item = getResources().getString(R.string.all_restaurant);
		for (int i = 0; i < farawayList.size(); i++) {
			group.groupItemCollection.add(farawayList.get(i));
		}
		coupon.add(group);

		cuisineChainAdapter = new CouponChainAdapter(this, listview_mycoupon, coupon);
		listview_mycoupon.setAdapter(cuisineChainAdapter);

		for (int i = 0; i < cuisineChainAdapter.getGroupCount(); i++) {
			listview_mycoupon.expandGroup(i);
		}

	}

	private void http_get_coupon() {

		if (AppManager.checkNetwork(this)) {

			// Blocks the screen until the worker thread dismisses the dialog after the request
			// returns.
			final ProgressDialog pd = ProgressDialog.show(this, "", "Loading...", true, false);
			final HttpManager httpManager = new HttpManager(this);
			httpManager.setOnHttpResponseListener(this);
			final Context coupon = this;
			Thread thread = new Thread(new Runnable() {
				public void run() {
					ArrayList<BasicNameValuePair> postArrayList = new ArrayList<BasicNameValuePair>();

					LatLng currentlyLocation = AppManager.getMyLocation(coupon);
					String token = AppManager.getPrefString(coupon, AppManager.Prefs_Folder.MEMBER, "TOKEN");
					String loginID = AppManager.getPrefString(coupon, AppManager.Prefs_Folder.MEMBER, "LOGINID");
					postArrayList.add(new BasicNameValuePair("loginid", loginID));
					postArrayList.add(new BasicNameValuePair("token", token));

					postArrayList.add(new BasicNameValuePair("lat", currentlyLocation.latitude + ""));
					postArrayList.add(new BasicNameValuePair("log", currentlyLocation.longitude + ""));

					httpManager.startConnection(AppManager.API.getMyCoupon, postArrayList);
					pd.dismiss();
				}
			});
			thread.start();
		} else {
			setAlertDialog(getResources().getString(R.string.dialog_fail), getResources()
					.getString(R.string.noNetWork), "OK");
		}
	}

	@Override
	public void OnHttpResponse(String response, String apiType) {

		if (apiType.equals(AppManager.API.getMyCoupon)) {
			// Parsed into new lists, which replace the shown ones on the UI thread, so a non-zero
			// result shows two empty groups and a tap never reads a list the rows don't show.
			final ArrayList<Coupon.CouponChild> near = new ArrayList<Coupon.CouponChild>();
			final ArrayList<Coupon.CouponChild> far = new ArrayList<Coupon.CouponChild>();
			try {

				JSONObject json = new JSONObject(response);
				String result = json.getString("result");

				if (result.compareTo("0") == 0) {
					// Pass 0 reads 'coupon' into near and pass 1 reads 'coupon_other' into far; a
					// missing key leaves that group empty.
					for (int d = 0; d < 2; d++) {
						if (json.has(d == 0 ? "coupon" : "coupon_other")) {

							JSONArray jArrayNear = json.getJSONArray(d == 0 ? "coupon" : "coupon_other");

							for (int i = 0; i < jArrayNear.length(); i++) {
								JSONObject json_data = jArrayNear.getJSONObject(i);
								Coupon.CouponChild coupon = Coupon.CouponChild.newInstance(json_data);

								if (d == 0) {
									near.add(coupon);
								} else {
									far.add(coupon);
								}

							}
						}
					}
				} else if (result.compareTo("500") == 0) {
					// Result '500' shows the no-location alert; the empty lists still replace the
					// shown ones below.
					setAlertDialog(getResources().getString(R.string.dialog_fail), getResources().getString(
							R.string.dialog_no_location), getResources().getString(R.string.confirm));
				}
				MyCoupon.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						nearbyList = near;
						farawayList = far;
						setupListItem(nearbyList, farawayList);
					}
				});

			} catch (JSONException e) {
				// An unparsable reply shows the raw response as a toast, and the UI update is
				// never reached, so the shown lists stay as they were.
				setToast(response, true);

			}
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

		Intent intent = new Intent(this, MyCouponDetail.class);
		Bundle bundle = new Bundle();

		ArrayList<Coupon.CouponChild> tempList = null;
		// Group 0 maps to nearbyList and group 1 to farawayList, matching the order in
		// setupListItem.
		switch (groupPosition) {
		case 0: {
			tempList = nearbyList;
			break;
		}
		case 1: {
			tempList = farawayList;
			break;
		}
		}
		bundle.putSerializable("coupon", tempList.get(childPosition));
		bundle.putString("shop_id", tempList.get(childPosition).shop_id);
		intent.putExtras(bundle);
		startActivity(intent);
		return false;
	}

	@Override
	public void onBackPressed() {

		onFinish();
	}

	private void onFinish() {
		// Opens MenuList through the base helper, then finishes this activity.
		intentToNextClassAndFinish(MenuList.class);
		finish();
	}
}
