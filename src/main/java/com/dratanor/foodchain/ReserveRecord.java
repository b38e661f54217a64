/*
 * Shows the user's remote tickets and reservations from the local database in one pull-to-refresh
 * list, with two buttons choosing which of the two lists is shown. On creation and on each pull it
 * posts the stored login ID and token to the updateUserTicket API on a background thread.
 * OnHttpResponse then replaces both local tables with the server data, stores a refresh time and
 * rebuilds the list on the UI thread. isUpdateing keeps requests from overlapping, and
 * isFocusTicket records which list is active so that taps and rebuilds read the matching array.
 */
package com.dratanor.foodchain;

import Abs.AbsActivity;

import Adapter.ReserveRecordAdapter;
import Adapter.TicketRecordAdapter;

import Item.RemoteTicket;
import Item.Reservation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dratanor.foodchain.manager.AppManager;
import com.dratanor.foodchain.manager.DatabaseHelper;
import com.dratanor.foodchain.manager.HttpManager;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReserveRecord extends AbsActivity implements 
		View.OnClickListener, AdapterView.OnItemClickListener, HttpManager.OnHttpResponseListener,
		PullToRefreshBase.OnRefreshListener<ListView> {

	private PullToRefreshListView listview_reserve_record;
	private TextView textview_reserve_record_refleshtime;
	
	private Button button_reserve_record_myticket, button_reserve_record_myreserve;
	
	private TicketRecordAdapter ticketRecordAdapter;
	private ReserveRecordAdapter reserveRecordAdapter;
	
	private ArrayList<RemoteTicket> ticketRecordListArray;
	private ArrayList<Reservation> reservationRecordListArray;
	
	
	/**
	 * True while the ticket list is shown; it starts false, so the first changeRecord call in
	 * onCreate shows reservations.
	 */
	private boolean isFocusTicket = false;
	
	/**
	 * Set true only when a request thread is started, and cleared when the response is handled or
	 * the request cannot be made, so pulls made meanwhile send nothing new.
	 */
	private boolean isUpdateing = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		// These view fields are assigned only in findViewByID, so they must be set before this
		// point.
		button_reserve_record_myticket.setOnClickListener(this);
		button_reserve_record_myreserve.setOnClickListener(this);
		
		listview_reserve_record.setOnItemClickListener(this);
		listview_reserve_record.setOnRefreshListener(this);
		
		changeRecord(isFocusTicket);
		http_updateUserTicket();
	}
	

	@Override
	protected void findViewByID() {
		setContentView(R.layout.activity_reserve_record);
		
		textview_reserve_record_refleshtime = (TextView)findViewById(R.id.textview_reserve_record_refleshtime);
		
		listview_reserve_record = (PullToRefreshListView)findViewById(R.id.listview_reserve_record);
		
		button_reserve_record_myticket = (Button)findViewById(R.id.button_reserve_record_myticket);
		button_reserve_record_myreserve = (Button)findViewById(R.id.button_reserve_record_myreserve);
		
	}
	
	
	/**
	 * Both adapters are rebuilt from the database on every call, not just the visible one. For
	 * example, isTicket true turns the ticket button green and the reservation button white,
	 * attaches the ticket adapter, and then sets isFocusTicket to true.
	 */
	private void changeRecord(boolean isTicket){
		ticketRecordAdapter = new TicketRecordAdapter(ReserveRecord.this);
		reserveRecordAdapter = new ReserveRecordAdapter(ReserveRecord.this);
		
		ticketRecordListArray = new ArrayList<RemoteTicket>();
		reservationRecordListArray = new ArrayList<Reservation>();
		
		Button activatedButton, inactivatedButton;
		activatedButton = isTicket ? button_reserve_record_myticket : button_reserve_record_myreserve;
		inactivatedButton = !isTicket ? button_reserve_record_myticket : button_reserve_record_myreserve;
		
		ticketRecordListArray = DatabaseHelper.getAllTicket();
		reservationRecordListArray = DatabaseHelper.getAllReservation();
		
		activatedButton.setTextColor(Color.GREEN);
		inactivatedButton.setTextColor(Color.WHITE);
		
		ticketRecordAdapter.setContentList(ticketRecordListArray);
		reserveRecordAdapter.setContentList(reservationRecordListArray);
		
		listview_reserve_record.setAdapter(isTicket ? ticketRecordAdapter : reserveRecordAdapter);
		// The label appends the stored refresh time, which OnHttpResponse writes after a
		// successful update.
		textview_reserve_record_refleshtime.setText(getResources().getString(R.string.textview_reserve_record_refleshtime)
				+ AppManager.getPrefString(ReserveRecord.this,
						AppManager.Prefs_Folder.REFRESH_TIME, AppManager.KEY.TICKET_REFRESH_TIME));
		
		isFocusTicket = isTicket;
	}

	
	/**
	 * With no request running, a logged-in user and a network, this starts the request thread.
	 * With no network it only closes the spinner. If the user is not logged in, or a request is
	 * already running, it falls to the last branch, which shows the login dialog only when no
	 * request is running.
	 */
	private void http_updateUserTicket(){
		if(!isUpdateing && AppManager.isLogin()){
			if(AppManager.checkNetwork(ReserveRecord.this)){
				isUpdateing = true;
				final HttpManager httpManager = new HttpManager(ReserveRecord.this);
				httpManager.setOnHttpResponseListener(this);
				
				// The activity is captured as a Context so that the worker thread can read the
				// member preferences.
				final Context record = ReserveRecord.this;
				
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						ArrayList<BasicNameValuePair> postArrayList = new ArrayList<BasicNameValuePair>();
						String token = AppManager.getPrefString(record,
								AppManager.Prefs_Folder.MEMBER, "TOKEN");
						String loginID = AppManager.getPrefString(record,
								AppManager.Prefs_Folder.MEMBER, "LOGINID");
						postArrayList.add(new BasicNameValuePair("loginid",
								loginID));
						postArrayList.add(new BasicNameValuePair("token", token));
						
						// The reply comes back through OnHttpResponse, tagged with the same
						// request type.
						httpManager.startConnection(AppManager.API.updateUserTicket, 
								postArrayList);
					}
				});
				t.start();
			}else{
				isUpdateing = false;
				listview_reserve_record.onRefreshComplete();
			}
		}else{
			if(!isUpdateing)
				setNeedLoginDialog();
			isUpdateing = false;

			listview_reserve_record.onRefreshComplete();
		}
	}

	
	@Override
	public void onClick(View v) {
		if(v.equals(button_reserve_record_myticket) || v.equals(button_reserve_record_myreserve)){
			// A tap on the ticket button shows tickets, and a tap on the reservation button shows
			// reservations.
			changeRecord(v.equals(button_reserve_record_myticket) ? true : false);
		}
		
		
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(isFocusTicket){
			Intent intent = new Intent(ReserveRecord.this, TicketDetail.class);
			Bundle bundle = new Bundle();
			// The list positions run one ahead of the array indexes, so position 1 maps to element
			// 0.
			bundle.putString("shop_id", ticketRecordListArray.get(position-1).shop_location_id);
			bundle.putString("remote_ticket_user_id", ticketRecordListArray.get(position-1).remote_ticket_user_id);
			intent.putExtras(bundle);
			startActivity(intent);
		}else{
			Intent intent = new Intent(ReserveRecord.this, ReservationDetail.class);
			Bundle bundle = new Bundle();
			bundle.putString("shop_id", reservationRecordListArray.get(position-1).shop_location_id);
			bundle.putString("reservation_user_record_id", reservationRecordListArray.get(position-1).reservation_user_record_id);
			intent.putExtras(bundle);
			startActivity(intent);
		}
		
	}


	@Override
	public void OnHttpResponse(String p_strResult, String p_strRequestType) {
		// Nothing is processed while handlerUI is null, and in that case isUpdateing is not
		// cleared either.
		if(handlerUI == null) return;
		
		if(p_strRequestType.equals(AppManager.API.updateUserTicket)){
			String strResult = p_strResult;
			try {
				JSONObject jsonrootObject = new JSONObject(strResult);
				String result = jsonrootObject.getString("result");
				// A result of "0" means success. "100" and "200" show the ticket-not-available and
				// wrong-token dialogs. Any other code changes nothing apart from clearing the
				// flag.
				if(result.compareTo("0") == 0){
					String lastDate = "";
					// The table is emptied before inserting, so the server list fully replaces it,
					// and a reply without user_ticket leaves no tickets at all.
					DatabaseHelper.deleteTicketDB();
					if(jsonrootObject.has("user_ticket")){
						JSONArray jArrayUserTicket = jsonrootObject.getJSONArray("user_ticket");
						for(int i = 0; i < jArrayUserTicket.length(); i++) {
							JSONObject json_data = jArrayUserTicket.getJSONObject(i);
							RemoteTicket ticket = RemoteTicket.newInstance(json_data);
							DatabaseHelper.insertTicketToDB(ticket);
							// lastDate ends up as the server_dt of the last item processed.
							// Reservations come after tickets, so with two tickets and one
							// reservation the reservation's value wins.
							lastDate = ticket.server_dt;
						}
					}
					
					
					DatabaseHelper.deleteReservationDB();
					if(jsonrootObject.has("reservation_record")){
						JSONArray jArrayReservation = jsonrootObject.getJSONArray("reservation_record");
						for(int i = 0; i < jArrayReservation.length(); i++) {
							JSONObject json_data = jArrayReservation.getJSONObject(i);
							Reservation reserve = Reservation.newInstance(json_data);
							DatabaseHelper.insertReservationToDB(reserve);
							lastDate = reserve.server_dt;
						}
					}
					
					// The stored time is replaced only when the last item processed carried a
					// non-empty server_dt.
					if(!lastDate.equals("")){
						AppManager.removeFromPref(ReserveRecord.this,
								AppManager.Prefs_Folder.REFRESH_TIME, AppManager.KEY.TICKET_REFRESH_TIME);
						AppManager.putStringToPref(ReserveRecord.this,
								AppManager.Prefs_Folder.REFRESH_TIME, lastDate, AppManager.KEY.TICKET_REFRESH_TIME);
					}
					
					
					// changeRecord touches views, so it is posted to the UI thread, and it keeps
					// the current list choice.
					if(handlerUI != null)
						handlerUI.post(new Runnable() {
							@Override
							public void run() {
								changeRecord(isFocusTicket);
									
							}
						});
				}else if(result.compareTo("100") == 0){
					setAlertDialog(
							getResources().getString(R.string.dialog_fail),
							getResources().getString(R.string.dialog_ticket_not_available),
							getResources().getString(R.string.confirm));
				}else if (result.compareTo("200") == 0){
					setAlertDialog(
							getResources().getString(R.string.dialog_fail),
							getResources().getString(R.string.dialog_wrong_token),
							getResources().getString(R.string.confirm));
				}
			} catch (JSONException e) {
				// Both tables have been deleted before parsing continues, so a failure partway
				// through can leave only part of the new data stored.
				Log.i("getRemoteTicket", p_strResult);
				Log.i("getRemoteTicket", e.getMessage());
			}finally{
				// The flag is cleared and the spinner closed even when the result is not 0 or
				// parsing fails, so a later pull can retry.
				isUpdateing = false;
				postHandlerUi(new Runnable() {
					@Override
					public void run() {
						listview_reserve_record.onRefreshComplete();
					}
				});
			}
			
		}
		// The flag is also cleared for responses to other request types.
		isUpdateing = false;
		
	}


	@Override
	public void onRefresh(PullToRefreshBase<ListView> arg0) {
		// A pull runs the same update as onCreate, and the isUpdateing check keeps a second
		// request from starting.
		http_updateUserTicket();
	}

}
