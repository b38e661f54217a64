/*
 * Shows one coupon taken from the intent extras and lets a logged-in user save it to their
 * account. onCreate reads the coupon id, shop id and image path, looks up the shop locally for its
 * name, loads the image and fills the text views. Tapping the image opens it in
 * PhotoMultiTouchPage. The download button runs http_downloadLuckyDrawCoupon, which checks login
 * and network and then posts on a background thread. OnHttpResponse turns the result code into a
 * dialog.
 */
package com.dratanor.foodchain;

import Abs.AbsActivity;

import Item.ShopLocation;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratanor.foodchain.manager.AppManager;
import com.dratanor.foodchain.manager.DatabaseHelper;
import com.dratanor.foodchain.manager.HttpManager;
import com.dratanor.foodchain.manager.StevenImageLoader;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ShakeCouponDetail extends AbsActivity implements View.OnClickListener, HttpManager.OnHttpResponseListener
{

	private ImageView imageview_shakecoupon_detail_image;
	private TextView textview_shakecoupon_detail_title, textview_shakecoupon_detail_content, textview_shakecoupon_detail_tnc, textview_shakecoupon_detail_date;
	private Button button_shakecoupon_detail_download;
	
	/**
	 * Both stay null if the activity starts without extras. couponID is later sent as
	 * user_coupon_id, and shopID is passed on to MyCoupon.
	 */
	private String shopID = null;
	private String couponID = null;
	private StevenImageLoader stevenImageLoader;
	ShopLocation shop;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Intent intent = this.getIntent(); 
		 Bundle bundle = intent.getExtras();
		 
		 button_shakecoupon_detail_download.setOnClickListener(this);
		 
		 // init image loader
		String fullPhotoPath = null;
		 if(bundle != null)
		 {
			 couponID = bundle.getString("coupon_id");
			 shopID = bundle.getString("shop_id");
			 fullPhotoPath = bundle.getString("image");
		 }
		 
		 // The shop is read from the local database using the id from the extras, and its
		 // shop_name becomes the title prefix.
		 shop = DatabaseHelper.getShopLocationById(shopID);
		 
		 stevenImageLoader = new StevenImageLoader(this);
		 stevenImageLoader.DisplayImage(fullPhotoPath, imageview_shakecoupon_detail_image, "origin");
		 imageview_shakecoupon_detail_image.setOnClickListener(this);
		 
		 // The title is built as "<shop name> - <coupon title>", for example shop Cafe with title
		 // 10% Off gives "Cafe - 10% Off". The date line joins valid_date and expire_date the same
		 // way.
		 textview_shakecoupon_detail_title.setText(shop.shop_name + " - " + bundle.getString("title"));
		 textview_shakecoupon_detail_content.setText(bundle.getString("content"));
		 textview_shakecoupon_detail_tnc.setText(bundle.getString("terms_n_conds"));
		 textview_shakecoupon_detail_date.setText(bundle.getString("valid_date") + " - " + bundle.getString("expire_date"));
	}

	@Override
	protected void findViewByID()
	{
		setContentView(R.layout.activity_shake_coupon_detail);
		imageview_shakecoupon_detail_image=(ImageView)findViewById(R.id.imageview_shakecoupon_detail_image);
		textview_shakecoupon_detail_title=(TextView)findViewById(R.id.textview_shakecoupon_detail_title);
		textview_shakecoupon_detail_content=(TextView)findViewById(R.id.textview_shakecoupon_detail_content);
		textview_shakecoupon_detail_tnc=(TextView)findViewById(R.id.textview_shakecoupon_detail_tnc);
		textview_shakecoupon_detail_date=(TextView)findViewById(R.id.textview_shakecoupon_detail_date);
		button_shakecoupon_detail_download=(Button)findViewById(R.id.button_shakecoupon_detail_download);
	
	}

/*********************/
/**** HTTP Method ****/
/*********************/	
	
	private void http_downloadLuckyDrawCoupon()
	{
		// Login is checked before the network, so a logged-out user sees the login dialog even
		// when offline.
		if (AppManager.isLogin())
		{
			if (AppManager.checkNetwork(this))
			{
				final ProgressDialog pd = ProgressDialog.show(
						ShakeCouponDetail.this, "", "Loading...", true,
						false);
				final HttpManager httpManager = new HttpManager(ShakeCouponDetail.this);
				httpManager.setOnHttpResponseListener(this);
				final Context detail = this;

				Thread thread = new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						ArrayList<BasicNameValuePair> postArrayList = new ArrayList<BasicNameValuePair>();

						String token = AppManager.getPrefString(detail,
								AppManager.Prefs_Folder.MEMBER, "TOKEN");
						String loginID = AppManager.getPrefString(detail, AppManager.Prefs_Folder.MEMBER, "LOGINID");
								
						postArrayList.add(new BasicNameValuePair("loginid", loginID));
						postArrayList.add(new BasicNameValuePair("token", token));
						// couponID is the coupon_id extra; when this screen is opened from
						// ShakeCoupon, that is the id of the coupon just won.
						postArrayList.add(new BasicNameValuePair("user_coupon_id", couponID));
						Log.i("http_downloadLuckyDrawCoupon", "user_coupon_id = " + couponID);

						httpManager
								.startConnection(AppManager.API.downloadLuckyDrawCoupon,
										postArrayList);
						// The progress dialog is dismissed only after startConnection has returned
						// on this worker thread.
						pd.dismiss();
					}
				});
				thread.start();
			} else
			{
				setAlertDialog(
						getResources().getString(R.string.dialog_fail),
						getResources().getString(R.string.noNetWork), "OK");
			}
		} else
		{
			setNeedLoginDialog();
		}
	}

	@Override
	public void onClick(View v)
	{
		if(v.equals(button_shakecoupon_detail_download))
		{
			http_downloadLuckyDrawCoupon();
		}
		else if(v.equals(imageview_shakecoupon_detail_image))
		{
	        Intent intent = new Intent(this, PhotoMultiTouchPage.class);
			Bundle bundle = new Bundle();
			String fullPhotoPath = "";
			 if(bundle != null)
			 {
				 // The path is read again from the intent extras under the same "image" key that
				 // onCreate used, not from a field.
				 fullPhotoPath = this.getIntent().getExtras().getString("image");
			 }
			bundle.putString("fullPhotoPath", fullPhotoPath);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	@Override
	public void OnHttpResponse(String response, String apiType)
	{
		try
		{
			if (apiType.equals(AppManager.API.downloadLuckyDrawCoupon))
			{
					JSONObject json = new JSONObject(response);
					String result = json.getString("result");
					
//					result
//					0 -> sucess
//					100 -> no coupon found
//					200 -> wrong token
					if(result.compareTo("0") == 0)
					{
						// On success the user chooses between leaving this screen and opening
						// MyCoupon for this shop. Both buttons finish this activity.
						setAlertDialog(
								getResources().getString(R.string.dialog_success),
								getResources().getString(R.string.dialog_coupon_downloaded),
								getResources().getString(R.string.goback),
								new DialogInterface.OnClickListener() 
								{
									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										finish();
									}
								},
								getResources().getString(R.string.go_to_my_coupon),
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface arg0, int arg1)
									{
										Intent intent = new Intent(ShakeCouponDetail.this, MyCoupon.class);
										
										Bundle bundle = new Bundle();
										// MyCoupon receives the shop id under the key "id", not
										// "shop_id".
										bundle.putString("id", shopID);
										intent.putExtras(bundle);
										
										startActivity(intent);
										finish();
									}
								});
					}
					else if(result.compareTo("100") == 0)
					{
						// For the no-coupon and wrong-token results no click listener is passed,
						// so nothing here finishes the activity and the user stays on this screen.
						setAlertDialog(
							getResources().getString(R.string.dialog_fail),
							getResources().getString(R.string.dialog_no_coupon_found),
							getResources().getString(R.string.confirm));
					}
					else if(result.compareTo("200") == 0)
					{
						setAlertDialog(
							getResources().getString(R.string.dialog_fail),
							getResources().getString(R.string.dialog_wrong_token),
							getResources().getString(R.string.confirm));
					}
			}
		}
		catch(JSONException e)
		{
			// A response that cannot be parsed is shown raw in a toast. A result code other than
			// 0, 100 or 200 shows nothing.
			setToast(response, true);
		}
	}

}
