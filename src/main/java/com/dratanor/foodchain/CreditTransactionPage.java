/*
 * Lists the logged-in member's point records in a pull-to-refresh list. onCreate creates the list
 * and adapter and sends the first request at once, and each pull calls http_getPointRecord again.
 * The request posts the login id and token from the member preferences on a worker thread.
 * OnHttpResponse parses the point_record array into transactionArrayList, hands it to the adapter
 * on the UI thread, and ends the refresh animation.
 */
package com.dratanor.foodchain;

import Abs.AbsActivity;

import Adapter.TransactionAdapter;

import Item.Transaction;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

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

public class CreditTransactionPage extends AbsActivity implements AdapterView.OnItemClickListener,
HttpManager.OnHttpResponseListener,PullToRefreshBase.OnRefreshListener<ListView>{
	private TransactionAdapter transactionAdapter;
	private ArrayList<Transaction> transactionArrayList;
	/**
	 * Holds the last record built in OnHttpResponse; each loop pass replaces it with a new
	 * instance.
	 */
	private Transaction transaction = new Transaction();

	// Body
	private PullToRefreshListView listview_body_message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The list and adapter exist before the first request so that the response has somewhere
		// to write.
		transactionArrayList = new ArrayList<Transaction>();
		transactionAdapter = new TransactionAdapter(this);

		listview_body_message.setOnItemClickListener(this);
		listview_body_message.setOnRefreshListener(this);
		
		//call webService
		http_getPointRecord();
		
	}

	@Override
	protected void findViewByID() {
		setContentView(R.layout.activity_credit_transaction_page);
		listview_body_message = (PullToRefreshListView) findViewById(R.id.listview_transaction);
	}
	/************************************************************_***********************************************
	 * OnItemClickListener
	 *******************************************************_****************************************************/
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
		
	}
	////////////////////  Http Control  /////////////////////////////////////
	public void http_getPointRecord(){
		if (AppManager.checkNetwork(this)) {
			final HttpManager httpManager = new HttpManager(this);
			httpManager.setOnHttpResponseListener(this);
			final Context page = this;
			Thread thread = new Thread(new MyRunnable() {
				@Override
				public void run() {
					// Both credentials are read inside the worker; the request carries only
					// loginid and token.
					String token = AppManager.getPrefString(page,
							AppManager.Prefs_Folder.MEMBER, "TOKEN");
					String loginID = AppManager.getPrefString(page,
							AppManager.Prefs_Folder.MEMBER, "LOGINID");

					ArrayList<BasicNameValuePair> postArrayList = new ArrayList<BasicNameValuePair>();
					postArrayList.add(new BasicNameValuePair("loginid", loginID));
					postArrayList.add(new BasicNameValuePair("token", token));

					httpManager.startConnection(AppManager.API.getPointRecord,
							postArrayList);
				}
			});
			thread.start();
		} else {
			setAlertDialog(
					getResources().getString(R.string.dialog_fail),
					getResources().getString(R.string.noNetWork), "OK");
		}
	}
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		http_getPointRecord();
	}
	@Override
	public void OnHttpResponse(String result, String api) {
		if(api.equals(AppManager.API.getPointRecord)){
			try {
				JSONObject json_Transaction = new JSONObject(result);
				String itemResult = json_Transaction.getString("result");
				// Cleared once "result" has been read, so any result other than "0", or "0"
				// without an array, leaves an empty list on screen.
				transactionArrayList.clear();
				if(itemResult.equals("0")){
					
					// optJSONArray gives null when point_record is missing or is not an array, and
					// that case shows the no-record toast.
					JSONArray jArray_Transaction = json_Transaction.optJSONArray("point_record");
					if (jArray_Transaction != null) {
						// Every element needs name, point, coupon_name and create_dt. A missing
						// key throws, which skips the adapter update below while keeping the
						// records parsed so far in the list.
						for(int i=0;i<jArray_Transaction.length();i++){
							JSONObject json_data = jArray_Transaction.getJSONObject(i);
							transaction = new Transaction();
							transaction.name = json_data.getString("name");
							transaction.point = json_data.getString("point");
							transaction.item = json_data.getString("coupon_name");
							transaction.create_dt = json_data.getString("create_dt");
							transactionArrayList.add(transaction);
						}
					}else{
						setToast(getString(R.string.no_point_record), true);
					}
					
				}else if(itemResult.equals("200")){
					setAlertDialog(
							getResources().getString(R.string.dialog_fail),
							getResources().getString(R.string.maybe_logined_by_other_device),
							getResources().getString(R.string.confirm), null);
				}
				// The adapter is refilled and reattached on every successful parse.
				runOnUiThread(new MyRunnable() {
					@Override
					public void run() {
						transactionAdapter.setContentList(transactionArrayList);
						listview_body_message.setAdapter(transactionAdapter);
					}
				});
			} catch (JSONException e) {
				
			}
			// Sits outside the try, so the refresh indicator stops even after a JSON error.
			runOnUiThread(new MyRunnable() {
				@Override
				public void run() {
					listview_body_message.onRefreshComplete();
				}
			});
		}
		
	}


}
