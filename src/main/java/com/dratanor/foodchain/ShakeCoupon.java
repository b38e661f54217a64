/*
 * Waits for the phone to be shaken and then asks the server for a lucky-draw coupon for one shop.
 * onResume and onPause add and remove the accelerometer listener, so shakes count only while the
 * screen is in front. A shake passes the shakeDetecter gate to http_getLuckyDrawCoupon, which
 * posts on a background thread. OnHttpResponse then either opens ShakeCouponDetail with the won
 * coupon or shows a dialog that closes this screen.
 */
package com.dratanor.foodchain;

import Abs.AbsActivity;

import Item.Coupon;
import Item.ShopLocation;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.widget.ImageView;

import com.dratanor.foodchain.manager.AppManager;
import com.dratanor.foodchain.manager.HttpManager;
import com.dratanor.foodchain.manager.ShakeEventListener;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ShakeCoupon extends AbsActivity implements HttpManager.OnHttpResponseListener
{

	private ImageView imageview_shakecoupon;
	
	private SensorManager mSensorManager;
	private ShakeEventListener mSensorListener;
	
	private ShopLocation selectedShop;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The image's drawable must be a frame animation set in the layout, and setVisible(true,
		// true) starts it from its first frame.
		AnimationDrawable frameAnimation = (AnimationDrawable) imageview_shakecoupon.getDrawable();
		frameAnimation.setCallback(imageview_shakecoupon);
		frameAnimation.setVisible(true, true);
		
		selectedShop=new ShopLocation();
		// The activity must be started with extras holding "shop_id". Only the id of this
		// ShopLocation is filled in.
		selectedShop.shop_location_id=getIntent().getExtras().getString("shop_id");
		
		// shake event
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mSensorListener = new ShakeEventListener();
		mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener()
		{

			public void onShake()
			{
				// shakeDetecter starts at 2, so the first shake passes 2 > 1 and sends the request
				// at once. It then drops to -10000000, and each later shake only adds one, so
				// about ten million shakes would be needed to pass again. Only the no-network
				// branch sets it back to 2.
				if(shakeDetecter > 1)
				{
					// block further shakes once the request has been sent
					shakeDetecter = -10000000;
					http_getLuckyDrawCoupon();
				}
				else
				{
					shakeDetecter = shakeDetecter + 1;
				}
			}
		});
		
	}

	@Override
	protected void findViewByID()
	{
		setContentView(R.layout.activity_shake_coupon);
		imageview_shakecoupon=(ImageView)findViewById(R.id.imageview_shakecoupon);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Registered here and removed in onPause, so no shake events arrive while the activity is
		// in the background.
		mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	protected void onPause()
	{
		mSensorManager.unregisterListener(mSensorListener);
		super.onPause();
	}

	/**
	 * Shared by the shake callback and the no-network branch: 2 means armed, and a large negative
	 * value means a request has already gone out.
	 */
	private int shakeDetecter = 2;
	
/*********************/
/**** HTTP Method ****/
/*********************/	
	
	private void http_getLuckyDrawCoupon()
	{
		if (AppManager.checkNetwork(this))
		{
			final ProgressDialog pd = ProgressDialog.show(ShakeCoupon.this,
					"", "Loading...", true,
					false);
			final HttpManager httpManager = new HttpManager(ShakeCoupon.this);
			httpManager.setOnHttpResponseListener(this);
			final Context coupon = this;

			Thread thread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					ArrayList<BasicNameValuePair> postArrayList = new ArrayList<BasicNameValuePair>();

					String token = AppManager.getPrefString(coupon, AppManager.Prefs_Folder.MEMBER, "TOKEN");
					String loginID = AppManager.getPrefString(coupon, AppManager.Prefs_Folder.MEMBER, "LOGINID");
							
					postArrayList.add(new BasicNameValuePair("loginid", loginID));
					postArrayList.add(new BasicNameValuePair("token", token));
					// The shop id from the starting intent tells the server which restaurant the
					// draw is for.
					postArrayList.add(new BasicNameValuePair("restaurant_id", selectedShop.shop_location_id));
					
					httpManager.startConnection(AppManager.API.getLuckyDrawCoupon,
							postArrayList);
					pd.dismiss();
				}
			});
			thread.start();
		} else
		{
			// Nothing was sent, so a later shake tries again.
			shakeDetecter = 2;
			setAlertDialog(
					getResources().getString(R.string.dialog_fail),
					getResources().getString(R.string.noNetWork), "OK");
		}

	}

	public void OnHttpResponse(String response, String apiType) 
	{
		// A "0" result with a "coupon" object opens the detail screen. A "0" without one, or any
		// code other than 101 and 200, shows nothing and leaves this screen open.
		if (apiType.equals(AppManager.API.getLuckyDrawCoupon))
		{
			try
			{
				JSONObject json = new JSONObject(response);
				String result = json.getString("result");
				if(result.compareTo("0") == 0)
				{
					
					if(json.has("coupon"))
					{
						// getString returns the "coupon" value as text, which is then parsed
						// again, so this works whether the server nests an object or sends it as a
						// JSON string.
						JSONObject json_data = new JSONObject(json.getString("coupon"));
						Coupon.CouponChild couponChild = Coupon.CouponChild.newInstance(json_data);
						Intent intent = new Intent(ShakeCoupon.this, ShakeCouponDetail.class);
						Bundle bundle = new Bundle();
						bundle.putString("coupon_id", couponChild.id);
						bundle.putString("title", couponChild.title);
						bundle.putString("content", couponChild.content);
						bundle.putString("image",couponChild.image);
						bundle.putString("shop_id", couponChild.shop_id);
						bundle.putString("terms_n_conds", couponChild.terms_n_conds);
						bundle.putString("valid_date", couponChild.valid_date);
						bundle.putString("expire_date", couponChild.expire_date);
						intent.putExtras(bundle);
						startActivity(intent);
						// Finishing here removes the shake screen, so pressing back on the detail
						// screen does not return to it.
						finish();
					}
				}
				else if(result.compareTo("101") == 0)
				{
					//no more available coupon
					setAlertDialog(getResources().getString(R.string.dialog_fail),
						getResources().getString(R.string.dialog_no_coupon),
						getResources().getString(R.string.confirm),
						new DialogInterface.OnClickListener() 
						{
							@Override
							public void onClick(DialogInterface arg0, int arg1) 
							{
								finish();
							}
						});
				}
				else if(result.compareTo("200") == 0)
				{
					// invalid token
					setAlertDialog(getResources().getString(R.string.dialog_fail),
							getResources().getString(R.string.dialog_wrong_token),
							getResources().getString(R.string.confirm),
							new DialogInterface.OnClickListener() 
							{
								@Override
								public void onClick(DialogInterface arg0, int arg1) 
								{
									finish();
								}
							});
				}
			}
			catch(JSONException e1)
			{
				// A response that is not valid JSON is shown as raw text in a toast.
				setToast(response, true);
			}
		}
		
	}

}
