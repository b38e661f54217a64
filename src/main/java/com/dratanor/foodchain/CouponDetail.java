/*
 * Shows one coupon's details, taken from the launching Intent's extras, and lets a logged-in user
 * claim it over HTTP. onCreate reads coupon_id, shop_id, image, title, dates, content and terms,
 * looks the shop up in the local database, and turns three title/content pairs into rows inside
 * ll_mycoupon_detail. onClick opens the shop page, opens the full-size image, offers to dial the
 * shop, or calls http_downloadCoupon. That method posts the member's credentials and couponID on a
 * worker thread, and HttpManager reports back through OnHttpResponse, which turns the server's
 * result code into a dialog or toast.
 */
package com.dratanor.foodchain;

import Abs.AbsActivity;

import Item.Coupon;
import Item.ShopLocation;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratanor.foodchain.manager.AppManager;
import com.dratanor.foodchain.manager.DatabaseHelper;
import com.dratanor.foodchain.manager.HttpManager;
import com.dratanor.foodchain.manager.StevenImageLoader;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponDetail extends AbsActivity implements View.OnClickListener,
		HttpManager.OnHttpResponseListener {
	private LinearLayout ll_mycoupon_detail;
	private ImageView imageview_coupon_detail_image;
	private Button button_coupon_detail_download;
	private Button button_coupon_detail_shopdetail;
	private Button  button_coupon_detail_tial;
	private TextView textview_coupon_detail_coupontitle;
	/**
	 * Both ids are filled from the extras in onCreate and stay null without extras; couponID is
	 * sent in the download request and shopID is forwarded to ShopDetailPre.
	 */
	private String couponID = null;
	/**
	 * Resolved from shopID in onCreate; the dial button reads its shop_contact.
	 */
	private ShopLocation selectedShop;
	private String shopID = null;
	/**
	 * Created only when the extras carry a non-empty image name.
	 */
	private StevenImageLoader stevenImageLoader = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The view fields are used right after this call, so they must already be bound by
		// findViewByID at this point.
		super.onCreate(savedInstanceState);
		final ArrayList<MyCouponItem> myCouponItemList = new ArrayList<MyCouponItem>();
		button_coupon_detail_shopdetail.setOnClickListener(this);
		button_coupon_detail_tial.setOnClickListener(this);
		// The download listener is attached only for a logged-in user, otherwise the button is
		// hidden; http_downloadCoupon still checks login itself.
		if (AppManager.isLogin()) {
			button_coupon_detail_download.setOnClickListener(this);
		} else {
			button_coupon_detail_download.setVisibility(View.GONE);
		}

		// Starts empty so that, when there are no extras, the length check below takes the branch
		// that hides the image.
		String image = "";
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			couponID = bundle.getString("coupon_id");
			shopID = bundle.getString("shop_id");
			image = bundle.getString("image");
			selectedShop = DatabaseHelper.getShopLocationById(shopID);
			textview_coupon_detail_coupontitle.setText(bundle.getString("title"));
			myCouponItemList.clear();
			// Rows are added in a fixed order (validity, content, terms), and addContentView
			// stripes them by position; valid_date "A" and expire_date "B" show as "A - B".
			myCouponItemList.add(new MyCouponItem(
					getString(R.string.textview_coupon_detail_date_title),
					bundle.getString("valid_date") + " - "
							+ bundle.getString("expire_date")));
			myCouponItemList.add(new MyCouponItem(
					getString(R.string.textview_coupon_detail_content),
					bundle.getString("content")));
			myCouponItemList.add(new MyCouponItem(
					getString(R.string.textview_coupon_detail_tnc_title),
					bundle.getString("terms_n_conds")));
			addContentView(myCouponItemList);
		}
		// A non-empty name loads COUPON_IMAGE_PATH + name into the view and makes it clickable,
		// which opens the full-size viewer.
		if (image.length() > 0) {
			imageview_coupon_detail_image.setVisibility(View.VISIBLE);
			imageview_coupon_detail_image.setOnClickListener(this);
			stevenImageLoader = new StevenImageLoader(this);
			stevenImageLoader.DisplayImage(AppManager.COUPON_IMAGE_PATH + image,
					imageview_coupon_detail_image, "origin");
		} else {
			imageview_coupon_detail_image.setVisibility(View.GONE);
		}

	}

	/**
	 * Inflates one row per item and appends it in list order. background_index++ % 2 alternates
	 * the colours, so three rows get background1, background2, background1. Empty content hides
	 * the content view, and non-empty content gets a trailing newline.
	 */
	private void addContentView(ArrayList<MyCouponItem> array) {
		int background_index = 0;
		for (MyCouponItem item : array) {
			View content = getLayoutInflater().inflate(
					R.layout.viewholder_my_coupon_detail, null);

			MyCouponViewHolder viewHolder = new MyCouponViewHolder();
			viewHolder.background = (RelativeLayout) content
					.findViewById(R.id.myCouponDetailAdapterViewHolderContainer);
			viewHolder.title = (TextView) content
					.findViewById(R.id.myCouponDetailAdapterViewHolderTitle);
			viewHolder.content = (TextView) content
					.findViewById(R.id.myCouponDetailAdapterViewHolderContent);
			viewHolder.background
					.setBackgroundResource(background_index++ % 2 == 0 ? R.color.foodchain_list_background1
							: R.color.foodchain_list_background2);
			viewHolder.title.setText(item.title);
			if (item.content.length() > 0){
				viewHolder.content.setText(item.content+"\n");
			}else{
				viewHolder.content.setVisibility(View.GONE);
			}
			
			ll_mycoupon_detail.addView(content);
		}

	}

	/**
	 * Only groups the three views of one inflated row; a new holder is made per row and is not
	 * kept.
	 */
	private class MyCouponViewHolder {
		public RelativeLayout background;
		public TextView title;
		public TextView content;
	}

	/**
	 * One title/content pair; the content may be empty, and empty content hides that part of the
	 * row.
	 */
	private class MyCouponItem {
		public MyCouponItem(String title, String content) {
			this.title = title;
			this.content = content;
		}

		String title;
		String content;
	}

	@Override
	protected void findViewByID() {
		// The layout must be set before the lookups, since findViewById searches the current
		// content view.
		setContentView(R.layout.activity_coupon_detail);
		ll_mycoupon_detail = (LinearLayout) findViewById(R.id.ll_coupon_detail);
		imageview_coupon_detail_image = (ImageView) findViewById(R.id.imageview_coupon_detail_image);
		textview_coupon_detail_coupontitle = (TextView) findViewById(R.id.textview_coupon_detail_coupontitle);
		button_coupon_detail_download = (Button) findViewById(R.id.button_coupon_detail_download);
		button_coupon_detail_shopdetail = (Button) findViewById(R.id.button_coupon_detail_shopdetail);
		button_coupon_detail_tial = (Button) findViewById(R.id.button_coupon_detail_tial);
	}

	/*******************************************************************************************************************
	 * HttpManager: Get & Parse JSON
	 *******************************************************************************************************************/
	private void http_downloadCoupon() {
	    // Login is checked before network; only when both pass are the progress dialog and worker
	    // thread started.
	    if(AppManager.isLogin()) {
	        if(AppManager.checkNetwork(this)) {
	            // Indeterminate and not cancelable, so the user cannot dismiss it; the worker
	            // thread dismisses it once startConnection returns.
	            final ProgressDialog pd = ProgressDialog.show(CouponDetail.this, "", "Loading...", true, false);
	            final HttpManager httpManager = new HttpManager(this);
	            httpManager.setOnHttpResponseListener(this);
	            // The activity is captured as a Context so the worker can read the member
	            // preferences.
	            final Context detail = CouponDetail.this;
	            Thread thread = new Thread(new Runnable() {

	                @Override
	                public void run() {
	                    ArrayList<BasicNameValuePair> postArrayList = new ArrayList<BasicNameValuePair>();

	                    // TOKEN and LOGINID come from the MEMBER preferences and are posted with
	                    // coupon_id as loginid, token and coupon_id.
	                    String token = AppManager.getPrefString(detail, AppManager.Prefs_Folder.MEMBER, "TOKEN");
	                    String loginID = AppManager.getPrefString(detail, AppManager.Prefs_Folder.MEMBER, "LOGINID");

	                    postArrayList.add(new BasicNameValuePair("loginid", loginID));
	                    postArrayList.add(new BasicNameValuePair("token", token));
	                    postArrayList.add(new BasicNameValuePair("coupon_id", couponID));
	                    Log.i("http_downloadCoupon", postArrayList.toString());
	                    httpManager.startConnection(AppManager.API.downloadCoupon, postArrayList);
	                    pd.dismiss();
	                }

	            });
	            thread.start();
	        } else {
	            setAlertDialog(getString(R.string.dialog_fail), getString(R.string.noNetWork), "OK");
	        }
	    } else {
	        setNeedLoginDialog();
	    }
	}

	@Override
	public void onClick(View v) {
		// The clicked view is matched against each field in turn; a click on any other view does
		// nothing.
		if (v.equals(button_coupon_detail_shopdetail)) {
			// Sets the shared userRecordAction to "discountchain" before opening the shop page for
			// shopID.
			AppManager.userRecordAction = "discountchain";
			Intent intent = new Intent(this, ShopDetailPre.class);
			Bundle bundle = new Bundle();
			bundle.putString("id", shopID);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (v.equals(button_coupon_detail_download)) {
			http_downloadCoupon();
		} else if (v.equals(imageview_coupon_detail_image)){
			// Reads the image name again from the launch extras and opens the viewer only when it
			// is non-empty, passing the full path as "fullPhotoPath".
			Intent intent = new Intent(this, PhotoMultiTouchPage.class);
			Bundle bundle = new Bundle();
			String image = "";
			if (bundle != null) {
				image = getIntent().getExtras().getString("image");
			}
			if (image.length() != 0) {
				bundle.putString("fullPhotoPath", AppManager.COUPON_IMAGE_PATH + image);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			
		} else if (v.equals(button_coupon_detail_tial)) {
			// Shows the shop's number in a confirm dialog. Confirming starts ACTION_DIAL with a
			// tel: URI, which opens the dialer with the number filled in but places no call.
			setAlertDialog(getString(R.string.dial), selectedShop.shop_contact, getString(R.string.confirm), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					Intent callIntent = new Intent(Intent.ACTION_DIAL);
					callIntent.setData(Uri.parse("tel:" + selectedShop.shop_contact));
					startActivity(callIntent);
				}
				
			}, getString(R.string.cancel),null);
		} 
	}

	@Override
	public void OnHttpResponse(String result, String api) {
		Log.i(api, result);
		// Only downloadCoupon responses are handled. compareTo(...) == 0 is plain string equality:
		// "0" is success, "100" to "102" and "200" show toasts, and any other code does nothing.
		if (api.equals(AppManager.API.downloadCoupon)) {
			try {
				JSONObject json = new JSONObject(result);
				final String itemResult = json.getString("result");
				if (itemResult.compareTo("0") == 0) {
					// On success the "coupon" object is parsed into a CouponChild. The dialog
					// either finishes the activity or passes the coupon as a Serializable under
					// "coupon" to MyCouponDetail and then finishes.
					final JSONObject json_data = json.optJSONObject("coupon");
					final Coupon.CouponChild coupon = Coupon.CouponChild.newInstance(json_data);
					setAlertDialog(getString(R.string.dialog_success), getString(R.string.dialog_coupon_downloaded), getString(R.string.goback), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							finish();
						}
						
					}, getString(R.string.go_to_my_coupon), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							Bundle bundle = new Bundle();
							bundle.putSerializable("coupon", coupon);
							intent.putExtras(bundle);
							intentToNextClass(MyCouponDetail.class);
							finish();			
						}
						
					});
				} else if (itemResult.compareTo("100") == 0) {
					setToast(getString(R.string.dialog_no_coupon_found), true);
				} else if (itemResult.compareTo("101") == 0) {
					setToast(getString(R.string.dialog_coupon_sold_out), true);
				} else if (itemResult.compareTo("102") == 0) {
					setToast(getString(R.string.dialog_coupon_you_got_it), true);
				} else if (itemResult.compareTo("200") == 0){
					setToast(getString(R.string.dialog_wrong_token), true);
				}
			} catch (JSONException e) {
				Log.e("JSONException", e.getMessage());
			}
		}
	}

}
