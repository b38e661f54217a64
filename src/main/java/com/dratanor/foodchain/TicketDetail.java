/*
 * Shows one remote queue ticket for a shop and keeps it current from the server. onCreate fills
 * the selectedShop field either from the local database or, when only a message id is given,
 * through a getSingleNews request. onResume and the update button then send updateUserTicket. Both
 * requests run on worker threads and report back through OnHttpResponse, which parses the JSON,
 * posts initLayout to handlerUI and stores the refreshed ticket. The isUpdateing flag stops a
 * second update request from starting while one is outstanding.
 */
package com.dratanor.foodchain;

import Abs.AbsActivity;

import Item.RemoteTicket;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratanor.foodchain.manager.AppManager;
import com.dratanor.foodchain.manager.AppManager.ScreenScale;
import com.dratanor.foodchain.manager.DatabaseHelper;
import com.dratanor.foodchain.manager.HttpManager;
import com.dratanor.foodchain.manager.HttpManager.OnHttpResponseListener;

import customView.CustomTextView;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketDetail extends AbsActivity implements OnClickListener,OnHttpResponseListener{
	
	/**
	 * True from when an updateUserTicket request starts until OnHttpResponse finishes handling a
	 * response. It is also cleared on the no-network and not-logged-in paths.
	 */
	private boolean isUpdateing = false;
	/**
	 * Read from the "backToMain" extra and used only by onBackPressed.
	 */
	private boolean backToMain = false;
	
	private TextView textview_ticket_detail_shop_name;
	private TextView textview_ticket_detail_next_number;
	private Button button_ticket_update;
	private ImageButton imagebuttom_ticket_detail_info;
	private ImageButton imagebuttom_ticket_detail_call;
	private ImageView imagebuttom_ticket_detail_anime_icon;
	private ImageView imageview_ticket_tnc;
	private RelativeLayout rl_ticket_container;
		
	/**
	 * The ticket on screen. It is replaced when a getSingleNews response arrives, and onClick and
	 * the shop-id match in OnHttpResponse both read it.
	 */
	private RemoteTicket selectedShop;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Starts as an empty RemoteTicket so the field is non-null even when the intent has no
		// extras; in that case no layout is filled here.
		selectedShop = new RemoteTicket();
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			backToMain = bundle.getBoolean("backToMain",false);
			String remote_ticket_user_id = bundle.getString("remote_ticket_user_id");
			// Without a ticket id only the message id is known, so the ticket is fetched and
			// initLayout runs later from OnHttpResponse.
			if(remote_ticket_user_id==null){
				http_getSingleNews(bundle.getString("message_id"));
			}else{
				// On the local path the ticket is looked up by its id together with the shop
				// location found by the "shop_id" extra, and it is drawn at once.
				selectedShop = DatabaseHelper.getTicketById(remote_ticket_user_id, DatabaseHelper.getShopLocationById(bundle.getString("shop_id")));
				initLayout(selectedShop);
			}
		}
		// The view fields are used here, so findViewByID must already have bound them by the end
		// of super.onCreate. The call button is not wired here; initLayout wires it only when a
		// contact number exists.
		imagebuttom_ticket_detail_info.setOnClickListener(this);
		button_ticket_update.setOnClickListener(this);
		imageview_ticket_tnc.setOnClickListener(this);
		final AnimationDrawable frameAnimation = (AnimationDrawable) imagebuttom_ticket_detail_anime_icon.getDrawable();
	    frameAnimation.setCallback(imagebuttom_ticket_detail_anime_icon);
	    frameAnimation.setVisible(true, true);
	    // Starting the animation through post defers it until the view's message queue runs it,
	    // after onCreate has returned.
	    imagebuttom_ticket_detail_anime_icon.post(new Runnable() {
	        public void run() {
	        	frameAnimation.start();
	        }
	    });
	}
	
	/**
	 * Runs the request on a worker thread; the result arrives through OnHttpResponse with apiType
	 * AppManager.API.getSingleNews.
	 */
	private void http_getSingleNews(final String message_id){
		// With no network nothing is requested and no message is shown.
		if(AppManager.checkNetwork(TicketDetail.this)){
    		final ProgressDialog pd = ProgressDialog.show(TicketDetail.this, "", "Loading...", true, false);
        	final HttpManager httpManager = new HttpManager(TicketDetail.this);
        	httpManager.setOnHttpResponseListener(TicketDetail.this);
        	
        	Thread thread = new Thread(new Runnable(){
    			public void run(){
    				ArrayList<BasicNameValuePair> postArrayList = new ArrayList<BasicNameValuePair>();
    				String token = AppManager.getPrefString(TicketDetail.this, AppManager.Prefs_Folder.MEMBER, "TOKEN");
        			String loginID =AppManager.getPrefString(TicketDetail.this, AppManager.Prefs_Folder.MEMBER, "LOGINID");
        			postArrayList.add(new BasicNameValuePair("loginid",loginID));
        			postArrayList.add(new BasicNameValuePair("token",token));
        			postArrayList.add(new BasicNameValuePair("message_id",message_id));
        			postArrayList.add(new BasicNameValuePair("type","remoteticket"));
        			
        			httpManager.startConnection(AppManager.API.getSingleNews, postArrayList);
        			// The dialog is dismissed on the worker thread only after startConnection
        			// returns, so it stays up for the whole request.
        			pd.dismiss();
    			}
    		});
       		thread.start();
    	}
	}
	
	
	@Override
	public void onResume(){
		super.onResume();
		// Runs on every resume, including the first one right after onCreate, so the ticket is
		// refreshed each time the screen comes back.
		http_updateUserTicket();
	}
	
	/**
	 * Redraws the ticket from the given RemoteTicket. It is called from onCreate and again after
	 * each server response, so repeated calls must leave exactly one ticket number on screen.
	 */
	private void initLayout(RemoteTicket selectedShop){
		
		
		textview_ticket_detail_shop_name.setText(selectedShop.shop_name);
		// The call button gets its listener only when a contact number exists; with an empty
		// string, taps on it do nothing.
		if(selectedShop.shop_contact.length()>0){
			imagebuttom_ticket_detail_call.setOnClickListener(this);
		}
		
		ScreenScale ss = AppManager.getScreenScale(this);
		// Removes the first CustomTextView left by an earlier call, since each call adds only one.
		// Repeated redraws therefore replace the ticket number instead of stacking copies.
		for(int i=0;i<rl_ticket_container.getChildCount();i++){
			if(rl_ticket_container.getChildAt(i).getClass()==CustomTextView.class){
				rl_ticket_container.removeViewAt(i);
				break;
			}
		}
		CustomTextView customTextView = new CustomTextView(this);
		LayoutParams lp = new LayoutParams(
				LayoutParams.WRAP_CONTENT, rl_ticket_container.getMeasuredHeight());
		customTextView.setLayoutParams(lp);
		customTextView.setText(selectedShop.ticket);
		customTextView.setColor(Color.BLACK);
		// Base size 85 scaled by screen area; for example, an area scale of 1.5 gives (int)127.5 =
		// 127.
		customTextView.setTextSize((int)(85.0*ss.getAreaScale()));
		customTextView.setFont("arial", android.graphics.Typeface.BOLD);
		// Tilts the number by -13 around a point scaled from 90 by 360 base units; width and
		// height scales of 2 put that point at (180, 720).
		customTextView.setRotation(-13, (int)(90*ss.width), (int)(360*ss.height));
		
		rl_ticket_container.addView(customTextView);
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		Log.e("CustomTextView", "ScreenScale = "+ss.width+","+ss.height);
		Log.e("CustomTextView", "DisplayMetrics = "+displaymetrics.widthPixels+","+displaymetrics.heightPixels);
		
		// The server sends the text "null" when there is no next ticket, and then the last ticket
		// is shown. For example, next_ticket "null" with last_ticket "A12" shows A12.
		textview_ticket_detail_next_number.setText(selectedShop.next_ticket.equals("null")?selectedShop.last_ticket:selectedShop.next_ticket);
		textview_ticket_detail_next_number.setPaintFlags(textview_ticket_detail_next_number.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);/////底線
		
	}
	
	@Override
	protected void findViewByID() {
		setContentView(R.layout.activity_ticket_detail);
		rl_ticket_container = (RelativeLayout) findViewById(R.id.rl_ticket_container);
		textview_ticket_detail_shop_name = (TextView) findViewById(R.id.textview_ticket_detail_shop_name);
		textview_ticket_detail_next_number = (TextView) findViewById(R.id.textview_ticket_detail_next_number);
		button_ticket_update = (Button) findViewById(R.id.button_ticket_update);
		imagebuttom_ticket_detail_info = (ImageButton) findViewById(R.id.imagebuttom_ticket_detail_info);
		imagebuttom_ticket_detail_call = (ImageButton) findViewById(R.id.imagebuttom_ticket_detail_call);
		imagebuttom_ticket_detail_anime_icon = (ImageView) findViewById(R.id.imagebuttom_ticket_detail_anime_icon);
		imageview_ticket_tnc = (ImageView) findViewById(R.id.imageview_ticket_tnc);
	}
	
	private void http_updateUserTicket(){
		// A request is sent only when none is in flight and the user is logged in.
		if(!isUpdateing && AppManager.isLogin()){
	    	if(AppManager.checkNetwork(TicketDetail.this)){
	    		// Set before the thread starts so that a tap on the update button in the meantime
	    		// cannot start a second request.
	    		isUpdateing = true;
	    		final HttpManager httpManager = new HttpManager(TicketDetail.this);
	    		httpManager.setOnHttpResponseListener(TicketDetail.this);
	    		final ProgressDialog pd = ProgressDialog.show(TicketDetail.this, "", "Loading...", true, false);
	        	Thread thread = new Thread(new Runnable(){
	    			public void run(){
	    				ArrayList<BasicNameValuePair> postArrayList = new ArrayList<BasicNameValuePair>();
	    				String token = AppManager.getPrefString(TicketDetail.this, AppManager.Prefs_Folder.MEMBER, "TOKEN");
	        			String loginID =AppManager.getPrefString(TicketDetail.this, AppManager.Prefs_Folder.MEMBER, "LOGINID");
	        			postArrayList.add(new BasicNameValuePair("loginid",loginID));
	        			postArrayList.add(new BasicNameValuePair("token",token));
	        			httpManager.startConnection(AppManager.API.updateUserTicket, postArrayList);
	        			pd.dismiss();
	    			}
	    		});
	       		thread.start();
	    	}else{
	    		isUpdateing = false;
	    	}
		}else{
			// This branch runs when a request is in flight or the user is not logged in. The login
			// dialog appears only in the second case, and the flag is cleared either way.
			if(!isUpdateing)setNeedLoginDialog();
        	isUpdateing = false;
		}
	}

	@Override
	public void onClick(View v) {
		if(v.equals(imagebuttom_ticket_detail_call)){
			setAlertDialog(getString(R.string.dial), selectedShop.shop_contact, getString(R.string.confirm), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// ACTION_DIAL opens the dialer with the number filled in; placing the call is
					// left to the user.
					Intent call = new Intent(Intent.ACTION_DIAL);
					call.setData(Uri.parse("tel:" + selectedShop.shop_contact));
					startActivity(call);
				}
			}, getString(R.string.cancel), null);
		}else if(v.equals(imagebuttom_ticket_detail_info)){
			// Set before leaving so the shop screen can record which action led there.
			AppManager.userRecordAction = "restaurantinfo";
			Intent intent = new Intent(TicketDetail.this, ShopDetailPre.class);
			Bundle bundle = new Bundle();
	    	bundle.putString("id", selectedShop.shop_location_id);
	    	intent.putExtras(bundle);
	    	startActivity(intent);
		}else if(v.equals(button_ticket_update)){
			http_updateUserTicket();
		}else if(v.equals(imageview_ticket_tnc)){
			Intent intent = new Intent(TicketDetail.this, TicketTNC.class);
			Bundle bundle = new Bundle();
			bundle.putString("gettime", selectedShop.get_ticket_dt);
			bundle.putString("no_of_ppl", selectedShop.no_of_ppl);
			// TicketTNC reads "id", "gettime", "range_name" and "no_of_ppl"; it takes the shop
			// name and contact from the database by id, not from these extras.
			bundle.putString("range_name", selectedShop.section_name);
				
			bundle.putString("shop_name", selectedShop.shop_name);
			bundle.putString("shop_contact", selectedShop.shop_contact);
			bundle.putString("id", selectedShop.shop_location_id);
	    	intent.putExtras(bundle);
	    	startActivity(intent);
		}
	}
	
	@Override
	public void OnHttpResponse(String response,String apiType) {
		// Responses are dropped while handlerUI is null, and in that case isUpdateing is not
		// cleared either.
		if(handlerUI!=null){
			if(apiType.equals(AppManager.API.updateUserTicket)){
				try {
					JSONObject json = new JSONObject(response);
					String result = json.getString("result");
    				// Result "0" means success and "100" means the ticket is unavailable; any
    				// other result is ignored.
    				if (result.compareTo("0")==0){
    					boolean foundTicket = false;
    					JSONObject json_ticket = null;
    					JSONArray jArrayUserTicket = json.getJSONArray("user_ticket");
        				// The first ticket whose shop_detail.restaurant_id equals the shown shop's
        				// location id wins. With no match, the screen and the database stay as
        				// they are.
        				for(int i=0; i<jArrayUserTicket.length();i++){
        					json_ticket = jArrayUserTicket.getJSONObject(i);
    						JSONObject json_shop = json_ticket.getJSONObject("shop_detail");
    						String shopId = json_shop.getString("restaurant_id");
    						if(selectedShop.shop_location_id.equals(shopId)){
    							foundTicket = true;
    							break;
    						}
        				}
        				
        				if(foundTicket){
							final RemoteTicket ticket = RemoteTicket.newInstance(json_ticket);
							String tempTicket = json_ticket.getString("next_ticket");
							// Same fallback as in initLayout: a "null" next_ticket falls back to
							// last_ticket.
							final String s = tempTicket.equals("null")?json_ticket.getString("last_ticket"):tempTicket;
							
							// View changes go through handlerUI. The label is set again after
							// initLayout with the value worked out here.
							handlerUI.post(new Runnable(){
								public void run(){
									initLayout(ticket);
									textview_ticket_detail_next_number.setText(s);
								}
							});
		    				// Stores the refreshed ticket so the local lookup in onCreate sees the
		    				// new state next time.
		    				DatabaseHelper.updateTicket(ticket);
        				}
    				}else if (result.compareTo("100")==0){
    					setAlertDialog(getString(R.string.dialog_fail), getString(R.string.dialog_ticket_not_available), getString(R.string.confirm));
    				}
				}catch (JSONException e) {
					Log.i("checkRemoteAvailable",response+" , "+e.getMessage());
				}
			}else if(apiType.equals(AppManager.API.getSingleNews)){
				Log.i("response","response = "+response);
    			try {
    				JSONObject json = new JSONObject(response);
    				String result = json.getString("result");
    				if(result.compareTo("0")==0){
    					// Replaces the whole shown ticket with the server's "remoteticket" object
    					// before the redraw is posted.
    					selectedShop = RemoteTicket.newInstance(json.getJSONObject("remoteticket"));
    					handlerUI.post(new Runnable(){
    						public void run(){
    							initLayout(selectedShop);
    						}
    					});
    				}else{
    					Log.e(apiType, "result = "+result);
    				}
    			} catch (JSONException e) {
    				Log.e("JSONException","JSONException = "+e.getMessage());
    			}
				
			}
			// Cleared after any handled response, whichever API it answered, which lets the next
			// update request start.
			isUpdateing = false;
		}
    }
	
	@Override
	public void onBackPressed(){
		// When the opening intent set backToMain, back goes to PreMain through
		// intentToNextClassAndClear instead of the default back behaviour.
		if(backToMain){
			intentToNextClassAndClear(PreMain.class);
		}else{
			super.onBackPressed();
		}
	}
}
