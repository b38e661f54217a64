/*
 * Lets a signed-in user pick take-away food and drinks for one shop before moving on to a preview.
 * onCreate stores the shop_id extra, builds one list and adapter per category, shows the food tab
 * and starts a background request; pulling the list down repeats that request. OnHttpResponse
 * fills both lists from the JSON reply, then hands them to the adapters on the UI thread and sets
 * the remark. The food and drink buttons swap which adapter the list shows. The next-step button
 * copies items with a positive orderQty into the shared AppManager temp lists before starting
 * TakeAwayPreview.
 */
package com.dratanor.foodchain;

import Abs.AbsActivity;

import Adapter.TakeAwayAdapter;

import Item.TakeAwayList;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dratanor.foodchain.manager.AppManager;
import com.dratanor.foodchain.manager.HttpManager;
import com.dratanor.foodchain.manager.MyRunnable;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TakeAway extends AbsActivity implements View.OnClickListener, HttpManager.OnHttpResponseListener, PullToRefreshBase.OnRefreshListener<ListView>{

	private TakeAwayAdapter takeAwayFoodAdapter;
	private ArrayList<TakeAwayList> takeAwayFoodList;
	
	private TakeAwayAdapter takeAwayDrinkAdapter;
	private ArrayList<TakeAwayList> takeAwayDrinkList;
	
	private PullToRefreshListView listview_takeaway_record;

	private Button button_takeaway_nextstep;
	private Button button_takeaway_food;
	private Button button_takeaway_drink;
	
	private TextView textview_takeaway_remark;
	
	private String takeawayMethod = "";
	/**
	 * Stays an empty string when the activity gets no extras; it is sent as restaurant_id and
	 * stamped on every parsed item.
	 */
	private String shop_id = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			shop_id = b.getString("shop_id");
		}
		
		takeAwayFoodList = new ArrayList<TakeAwayList>();
		takeAwayFoodAdapter = new TakeAwayAdapter(this);
		
		takeAwayDrinkList = new ArrayList<TakeAwayList>();
		takeAwayDrinkAdapter = new TakeAwayAdapter(this);
		
		// Runs before any data arrives, so the food tab shows an empty adapter and its button is
		// highlighted green until the reply comes in.
		changeRecord(isfocusFood);
		http_getTakeawayItem();
		
		button_takeaway_food.setOnClickListener(this);
		button_takeaway_drink.setOnClickListener(this);
		button_takeaway_nextstep.setOnClickListener(this);
		listview_takeaway_record.setOnRefreshListener(this);
	}
	
	/**
	 * Field initializers run at construction, so this is already true when onCreate calls
	 * changeRecord, even though it is declared lower down.
	 */
	private boolean isfocusFood = true;
	private void changeRecord(boolean isFood){
		Button onFocusBtn, onNormalBtn;
		if(isFood){
			onFocusBtn = button_takeaway_food;
			onNormalBtn = button_takeaway_drink;
		}
		else{
			onFocusBtn = button_takeaway_drink;
			onNormalBtn = button_takeaway_food;
		}
		onFocusBtn.setTextColor(Color.GREEN);
		onNormalBtn.setTextColor(Color.WHITE);
		
		// Only the adapter changes, not the lists behind it, so each tab keeps its own rows and
		// quantities.
		listview_takeaway_record.setAdapter(isFood? takeAwayFoodAdapter:takeAwayDrinkAdapter);
	}
	@Override
	protected void findViewByID() {
		setContentView(R.layout.activity_take_away);
		
		listview_takeaway_record	 = (PullToRefreshListView)findViewById(R.id.listview_takeaway_record);
		
		button_takeaway_nextstep	 = (Button)findViewById(R.id.button_takeaway_nextstep);
		button_takeaway_food		 = (Button)findViewById(R.id.button_takeaway_food);
		button_takeaway_drink		 = (Button)findViewById(R.id.button_takeaway_drink);
		
		textview_takeaway_remark	 = (TextView)findViewById(R.id.textview_takeaway_remark);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(button_takeaway_food) || v.equals(button_takeaway_drink)) {
			// The next-step handler reads these fields, so they are refreshed here from whatever
			// the adapters currently hold.
			takeAwayDrinkList = takeAwayDrinkAdapter.getContentList();
			takeAwayFoodList = takeAwayFoodAdapter.getContentList();
			isfocusFood = v.equals(button_takeaway_food)? true:false;
			changeRecord(isfocusFood);
			
		} else if(v.equals(button_takeaway_nextstep)) {
			if (AppManager.isLogin() == true) {
				Intent intent = new Intent(TakeAway.this, TakeAwayPreview.class);
				Bundle b = new Bundle();
				b.putString("takeawayMethod", takeawayMethod);
				intent.putExtras(b);
				
				// The shared temp lists are cleared before each fill, so tapping next step
				// repeatedly does not duplicate items.
				AppManager.tempTakeAwayFoodList.clear();
				AppManager.tempTakeAwayDrinkList.clear();
				
				for (TakeAwayList food : takeAwayFoodList) {
					if (food.orderQty > 0) {
						AppManager.tempTakeAwayFoodList.add(food);
					}
				}
				
				for (TakeAwayList drink : takeAwayDrinkList) {
					if (drink.orderQty > 0) {
						AppManager.tempTakeAwayDrinkList.add(drink);
					}
				}
				
				// For example, if one food has orderQty 2 and every drink has 0, only that food is
				// copied and the preview opens. With nothing ordered, a toast is shown instead.
				if(AppManager.tempTakeAwayFoodList.size() > 0 || AppManager.tempTakeAwayDrinkList.size() > 0) {
					startActivity(intent);
				} else {
					setToast(getResources().getString(R.string.please_order_something), true);
				}
				
			} else {
				setNeedLoginDialog();
			}
		}
	}
	
	private void http_getTakeawayItem() {
		if (AppManager.checkNetwork(this)){
			final HttpManager httpManager = new HttpManager(this);
			httpManager.setOnHttpResponseListener(this); // 繫結網路結果監聽器;
			
			// The dialog is indeterminate and cannot be cancelled; it is dismissed on the worker
			// thread once startConnection returns.
			final ProgressDialog pd = ProgressDialog.show(this, "", "Loading...", true, false); //連接網路時顯示進度
			
			Thread regThread = new Thread(new MyRunnable() {
				@Override
				public void run() {
					ArrayList<BasicNameValuePair> postArrayList = new ArrayList<BasicNameValuePair>();
					postArrayList.add(new BasicNameValuePair("restaurant_id",shop_id));
					httpManager.startConnection(AppManager.API.getTakeawayItem, postArrayList);
					pd.dismiss();
				}
			});

			regThread.start(); //開啟網路連接線程
		}
		else {
			setAlertDialog(getResources().getString(R.string.dialog_fail), getResources().getString(R.string.dialog_no_network), "OK", null);
			// Ends the pull-to-refresh spinner here, because no response will arrive to end it.
			listview_takeaway_record.onRefreshComplete();
		}
	}

	@Override
	public void OnHttpResponse(String response, String apiType) {
		Log.e(apiType, response);
		
		if (apiType.equals(AppManager.API.getTakeawayItem)) {
			try {
				JSONObject json = new JSONObject(response);
				String result = json.getString("result");
				
				// compareTo returning 0 means the result string is exactly "0".
				if (result.compareTo("0") == 0) {
					// Both lists are cleared before parsing, so a refresh replaces the items
					// rather than appending to them.
					takeAwayFoodList.clear();
					takeAwayDrinkList.clear();
					
					// retrieve food take away list
					JSONArray jArrayFood = json.optJSONArray("takeaway_food");
					if (jArrayFood != null) {
						for (int i = 0; i < jArrayFood.length(); i++) {
							JSONObject json_food = jArrayFood.getJSONObject(i);
							
							TakeAwayList takeAway = new TakeAwayList();
							takeAway.shopID = shop_id;
							takeAway.foodID = json_food.getString("takeaway_food_id");
							takeAway.foodName = json_food.getString("name");
							// getString and getDouble throw JSONException when a key is missing or
							// not convertible. That stops parsing at the catch below, with the
							// lists only partly filled and the adapters not updated.
							takeAway.foodPrice = json_food.getDouble("price");
							
							takeAwayFoodList.add(takeAway);
						}
					}
					
					// retrieve drink take away list
					JSONArray jArrayDrink = json.optJSONArray("takeaway_drink");
					if (jArrayDrink != null) {
						for (int i = 0; i < jArrayDrink.length(); i++) {
							JSONObject json_drink = jArrayDrink.getJSONObject(i);
							
							TakeAwayList takeAway = new TakeAwayList();
							takeAway.shopID = shop_id;
							takeAway.foodID = json_drink.getString("takeaway_food_id");
							takeAway.foodName = json_drink.getString("name");
							takeAway.foodPrice = json_drink.getDouble("price");
							takeAwayDrinkList.add(takeAway);
						}
					}
					
					final String remark = json.getString("remark");
					// This value is later passed to TakeAwayPreview as the takeawayMethod extra.
					takeawayMethod = json.getString("takeaway_method");
					
					// Adapter, list view and text view changes are posted to the UI thread, after
					// the lists are already complete.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listview_takeaway_record.onRefreshComplete();
							takeAwayFoodAdapter.setContentList(takeAwayFoodList);
							takeAwayDrinkAdapter.setContentList(takeAwayDrinkList);
							
							changeRecord(isfocusFood);
							textview_takeaway_remark.setText(remark);
						}
					});
				} else if (result.compareTo("100") == 0) {
					setToast(getResources().getString(R.string.no_takeaway_food), false);
				}
				
			} catch (JSONException e) {
				Log.i("JSONException", "JSONException = " + e.getMessage());
			}
		} 
		
		// This runs for every apiType once parsing is done. Whenever both lists are empty,
		// including after result "100" or a JSON error, the screen shows a toast and closes.
		if(takeAwayFoodList.size() == 0 && takeAwayDrinkList.size() == 0) {
			setToast(getResources().getString(R.string.no_takeaway_food), false);
			this.finish();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull-down simply re-sends the same request; the reply then clears and rebuilds both
		// lists.
		http_getTakeawayItem();
	}

}
