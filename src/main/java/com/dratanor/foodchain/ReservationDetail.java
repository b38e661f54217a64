/*
 * Shows one reservation's shop, date, time, party size, reply time, status and last update, with
 * buttons to dial the shop and open its detail page. The reservation comes from the local database
 * when the starting intent carries reservation_user_record_id. Without it, the reservation is
 * fetched from the server through getSingleNews by message_id, and the reply reaches
 * OnHttpResponse. Either way initLayout draws it, on the UI thread for the server path. myReserve
 * stays null until one of these paths fills it, and the click handlers depend on that. The
 * backToMain extra changes what the back key does.
 */
package com.dratanor.foodchain;

import Abs.AbsActivity;

import Item.Reservation;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dratanor.foodchain.manager.AppManager;
import com.dratanor.foodchain.manager.DatabaseHelper;
import com.dratanor.foodchain.manager.HttpManager;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ReservationDetail extends AbsActivity implements View.OnClickListener, HttpManager.OnHttpResponseListener
{
	private Button button_reserve_detail_shopname;
	private Button button_reserve_detail_tel;
	private Button button_reserve_detail_wanna_date;
	private TextView textview_reserve_detail_shop;
	private TextView textview_reserve_detail_date;
	private TextView textview_reserve_detail_time;
	private TextView textview_reserve_detail_number_of_ppl;
	private TextView textview_reserve_detail_reply_time;
	private TextView textview_reserve_detail_status;
	private TextView textview_reserve_detail_last_update;

	/**
	 * Null until loaded from the database or the server; read by initLayout and by the click
	 * handlers.
	 */
	private Reservation myReserve;

	/**
	 * Read from the backToMain extra, default false; when true, back presses go to PreMain through
	 * intentToNextClassAndClear.
	 */
	private boolean backToMain = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();

		// With no extras nothing is loaded and the views keep their layout text.
		if (bundle != null)
		{
			backToMain = bundle.getBoolean("backToMain", false);
			String reservation_user_record_id = bundle.getString("reservation_user_record_id");

			// With no record id the reservation is fetched from the server by message_id instead
			// of read from the database.
			if (reservation_user_record_id == null)
				http_getSingleNews(bundle.getString("message_id"));
			else
			{
				// The shop location is looked up by shop_id first and passed along with the record
				// id.
				myReserve = DatabaseHelper.getReservationById(reservation_user_record_id, DatabaseHelper.getShopLocationById(bundle.getString("shop_id")));
				initLayout(myReserve);
			}
		}

		button_reserve_detail_shopname.setOnClickListener(this);
		button_reserve_detail_wanna_date.setOnClickListener(this);
		// The wanna_date button gets the click listener but is hidden, and onClick has no branch
		// for it.
		button_reserve_detail_wanna_date.setVisibility(View.GONE);

	}

	private void http_getSingleNews(final String message_id)
	{
		// Offline, no request is made and no message is shown.
		if (AppManager.checkNetwork(this))
		{
			ProgressDialog pd;
			pd = ProgressDialog.show(this, "", "Loading...", true, false);

			HttpManager httpManager = new HttpManager(this);
			httpManager.setOnHttpResponseListener(this);

			Thread thread = new Thread(new Runnable() {

				@Override
				public void run()
				{
					ArrayList<BasicNameValuePair> postArrayList = new ArrayList<BasicNameValuePair>();
					String token = AppManager.getPrefString(ReservationDetail.this, AppManager.Prefs_Folder.MEMBER, "TOKEN");
					String loginID = AppManager.getPrefString(ReservationDetail.this, AppManager.Prefs_Folder.MEMBER, "LOGINID");

					postArrayList.add(new BasicNameValuePair("loginid", loginID));
					postArrayList.add(new BasicNameValuePair("token", token));
					postArrayList.add(new BasicNameValuePair("message_id", message_id));
					// Fixed type reservation; OnHttpResponse then reads the record from the
					// reply's reservation key.
					postArrayList.add(new BasicNameValuePair("type", "reservation"));

					httpManager.startConnection(AppManager.API.getSingleNews, postArrayList);
					pd.dismiss();
				}
			});

			thread.start();
		}
	}

	private void initLayout(Reservation myReserve)
	{

		// The dial listener is only attached when a contact exists, so the tel branch of onClick
		// runs only for a loaded reservation that has a number.
		if (myReserve.shop_contact.length() > 0)
		{
			button_reserve_detail_tel.setOnClickListener(this);
		}
		textview_reserve_detail_shop.setText(myReserve.shop_name);
		textview_reserve_detail_date.setText(getString(R.string.textview_reserve_detail_date) + myReserve.booking_date);
		textview_reserve_detail_time.setText(getString(R.string.textview_reserve_detail_time) + myReserve.booking_time);
		textview_reserve_detail_number_of_ppl.setText(getString(R.string.textview_reserve_detail_number_of_ppl) + myReserve.no_of_ppl);

		// Unset times arrive as the text "null"; a reject time wins over an accept time, and with
		// neither the row shows N/A.
		if (!myReserve.reject_dt.equals("null"))
		{
			textview_reserve_detail_reply_time.setText(getString(R.string.textview_reserve_detail_reply_time) + myReserve.reject_dt);
		}
		else
		{
			if (!myReserve.accept_dt.equals("null"))
				textview_reserve_detail_reply_time.setText(getString(R.string.textview_reserve_detail_reply_time) + myReserve.accept_dt);
			else
				textview_reserve_detail_reply_time.setText(getString(R.string.textview_reserve_detail_reply_time) + "N/A");
		}

		// Status 1 to 3 picks a label; any other number leaves the status text unchanged, and
		// non-numeric text makes parseInt throw NumberFormatException.
		switch (Integer.parseInt(myReserve.reservation_status))
		{
		case 1:
			textview_reserve_detail_status.setText(getString(R.string.textview_reserve_detail_status) + getString(R.string.reserve_detail_status_1));
			break;
		case 2:
			textview_reserve_detail_status.setText(getString(R.string.textview_reserve_detail_status) + getString(R.string.reserve_detail_status_2));
			break;
		case 3:
			textview_reserve_detail_status.setText(getString(R.string.textview_reserve_detail_status) + getString(R.string.reserve_detail_status_3));
			break;
		}

		textview_reserve_detail_last_update.setText(getString(R.string.textview_ticket_detail_last_update) + myReserve.server_dt);
	}

	@Override
	protected void findViewByID()
	{
		setContentView(R.layout.activity_reservation_detail);

		button_reserve_detail_shopname = (Button)findViewById(R.id.button_reserve_detail_shopname);
		button_reserve_detail_tel = (Button)findViewById(R.id.button_reserve_detail_tel);
		button_reserve_detail_wanna_date = (Button)findViewById(R.id.button_reserve_detail_wanna_date);
		textview_reserve_detail_shop = (TextView)findViewById(R.id.textview_reserve_detail_shop);
		textview_reserve_detail_date = (TextView)findViewById(R.id.textview_reserve_detail_date);
		textview_reserve_detail_time = (TextView)findViewById(R.id.textview_reserve_detail_time);
		textview_reserve_detail_number_of_ppl = (TextView)findViewById(R.id.textview_reserve_detail_number_of_ppl);
		textview_reserve_detail_reply_time = (TextView)findViewById(R.id.textview_reserve_detail_reply_time);
		textview_reserve_detail_status = (TextView)findViewById(R.id.textview_reserve_detail_status);
		textview_reserve_detail_last_update = (TextView)findViewById(R.id.textview_reserve_detail_last_update);
	}

	@Override
	public void onClick(View v)
	{
		if (v.equals(button_reserve_detail_tel))
		{
			// Asks for confirmation first; only the confirm button opens the dialer with a tel:
			// URI, and cancel gets a null listener.
			setAlertDialog(getString(R.string.dial), myReserve.shop_contact, getString(R.string.confirm), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1)
				{
					Intent call = new Intent(Intent.ACTION_DIAL);
					call.setData(Uri.parse("tel:" + myReserve.shop_contact));
					startActivity(call);
				}
			}, getString(R.string.cancel), null);
		}
		// Until a reservation is loaded there is no shop to open.
		else if (v.equals(button_reserve_detail_shopname) && myReserve != null)
		{
			// Set on the static AppManager field before the shop page starts, where other code can
			// read it.
			AppManager.userRecordAction = "restaurantinfo";

			Intent intent = new Intent(this, ShopDetailPre.class);
			Bundle bundle = new Bundle();
			// ShopDetailPre receives the shop location id under the key id.
			bundle.putString("id", myReserve.shop_location_id);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	@Override
	public void OnHttpResponse(String response, String apiType)
	{
		// The reply is only handled while handlerUI exists, since drawing goes through it.
		if (handlerUI != null)
			if (apiType.equals(AppManager.API.getSingleNews))
			{
				Log.i("response", "response = " + response);
				try
				{
					JSONObject json = new JSONObject(response);
					String result = json.getString("result");
					if (result.compareTo("0") == 0)
					{
						// optJSONObject yields null rather than throwing when the reservation key
						// is missing.
						myReserve = Reservation.newInstance(json.optJSONObject("reservation"));
						// The reply arrives off the UI thread, so initLayout is posted through
						// handlerUI.
						handlerUI.post(new Runnable() {
							@Override
							public void run()
							{
								initLayout(myReserve);
							}
						});
					}
					else
						Log.e(apiType, "result = " + result);
				}
				catch (JSONException e)
				{
					Log.e("JSONException", "JSONException = " + e.getMessage());
				}
			}
	}

	@Override
	public void onBackPressed()
	{
		if (backToMain)
			intentToNextClassAndClear(PreMain.class);
		else
			super.onBackPressed();
	}
}
