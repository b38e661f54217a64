/*
 * Shows one coupon taken from the "coupon" extra. When only a message_id is given, it fetches the
 * coupon with getSingleNews of type coupon and shows it when the reply arrives. Both server calls
 * go through post, which adds the member's stored login id and token and runs HttpManager on a new
 * thread. Replies come back in OnHttpResponse, which tells them apart by apiType. A successful
 * useCoupon hands the coupon, shop id, reference number and QR text to UseCoupon and finishes.
 * When backToMain is set, Back opens PreMain instead.
 */
package com.dratanor.foodchain;

import Abs.AbsActivity;

import Item.Coupon.CouponChild;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratanor.foodchain.manager.AppManager;
import com.dratanor.foodchain.manager.HttpManager;
import com.dratanor.foodchain.manager.StevenImageLoader;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One of the member's coupons. Unless read-only, "use" marks it used at the server and opens
 * UseCoupon with the reference number and QR text it gives. Opened from a push, it fetches the
 * coupon by message_id.
 */
public class MyCouponDetail extends AbsActivity implements View.OnClickListener, HttpManager.OnHttpResponseListener {
	private LinearLayout ll_my_coupon_detail;
	private ImageView imageview_my_coupon_detail_image;
	private TextView textview_my_coupon_detail_title;
	private Button button_my_coupon_detail_use;

	private CouponChild coupon;
	private String shopID;
	private boolean backToMain = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This reads the button field, so findViewByID must have filled the view fields by the
		// time super.onCreate returns.
		button_my_coupon_detail_use.setOnClickListener(this);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			backToMain = bundle.getBoolean("backToMain", false);
			if (bundle.getBoolean("isReadOnly", false)) {
				button_my_coupon_detail_use.setVisibility(View.GONE);
			}
			coupon = (CouponChild) bundle.getSerializable("coupon");
			if (coupon != null) {
				// A shop_id extra wins; without one the coupon's own shop_id is used, and that id
				// is later posted to useCoupon as restaurant_id.
				shopID = bundle.getString("shop_id", coupon.shop_id);
				showCoupon();
			} else if (bundle.getString("message_id") != null) {
				http_getSingleNews(bundle.getString("message_id"));
			}
		}
	}

	@Override
	protected void findViewByID() {
		setContentView(R.layout.activity_my_coupon_detail);
		ll_my_coupon_detail = (LinearLayout) findViewById(R.id.ll_my_coupon_detail);
		imageview_my_coupon_detail_image = (ImageView) findViewById(R.id.imageview_my_coupon_detail_image);
		textview_my_coupon_detail_title = (TextView) findViewById(R.id.textview_my_coupon_detail_title);
		button_my_coupon_detail_use = (Button) findViewById(R.id.button_my_coupon_detail_use);
	}

	private void showCoupon() {
		textview_my_coupon_detail_title.setText(coupon.title);
		// The old rows are cleared first so that a second showCoupon does not stack another set of
		// rows.
		ll_my_coupon_detail.removeAllViews();
		addRow(0, getString(R.string.textview_coupon_detail_date_title), coupon.valid_date + " - " + coupon.expire_date);
		addRow(1, getString(R.string.textview_coupon_detail_content), coupon.content);
		addRow(2, getString(R.string.textview_coupon_detail_tnc_title), coupon.terms_n_conds);
		// An empty image name hides the picture instead of loading the bare image path.
		if (coupon.image.length() > 0) {
			new StevenImageLoader(this).DisplayImage(AppManager.COUPON_IMAGE_PATH + coupon.image,
					imageview_my_coupon_detail_image, "origin");
		} else {
			imageview_my_coupon_detail_image.setVisibility(View.GONE);
		}
	}

	private void addRow(int index, String title, String content) {
		// Rows are striped by index in the same way as the menu rows: 0 and 2 take background1,
		// and 1 takes background2.
		View row = getLayoutInflater().inflate(R.layout.viewholder_my_coupon_detail, null);
		((RelativeLayout) row.findViewById(R.id.myCouponDetailAdapterViewHolderContainer))
				.setBackgroundResource(index % 2 == 0 ? R.color.foodchain_list_background1 : R.color.foodchain_list_background2);
		((TextView) row.findViewById(R.id.myCouponDetailAdapterViewHolderTitle)).setText(title);
		((TextView) row.findViewById(R.id.myCouponDetailAdapterViewHolderContent)).setText(content);
		ll_my_coupon_detail.addView(row);
	}

	@Override
	public void onClick(View v) {
		// coupon stays null until an extra or a getSingleNews reply sets it, so a tap before then
		// sends nothing.
		if (v.equals(button_my_coupon_detail_use) && coupon != null) {
			post(AppManager.API.useCoupon, new BasicNameValuePair("user_coupon_id", coupon.id),
					new BasicNameValuePair("restaurant_id", shopID));
		}
	}

	private void http_getSingleNews(String message_id) {
		post(AppManager.API.getSingleNews, new BasicNameValuePair("message_id", message_id), new BasicNameValuePair("type", "coupon"));
	}

	/**
	 * Posts the member's login id and token with the given values on a worker thread.
	 */
	private void post(final String api, final BasicNameValuePair... values) {
		if (!AppManager.checkNetwork(this)) {
			setAlertDialog(getString(R.string.dialog_fail), getString(R.string.noNetWork), "OK");
			return;
		}
		// The dialog cannot be cancelled, so the screen stays blocked until the worker dismisses
		// it after startConnection returns.
		final ProgressDialog pd = ProgressDialog.show(this, "", "Loading...", true, false);
		final HttpManager httpManager = new HttpManager(this);
		httpManager.setOnHttpResponseListener(this);
		new Thread(new Runnable() {
			public void run() {
				ArrayList<BasicNameValuePair> postArrayList = new ArrayList<BasicNameValuePair>();
				postArrayList.add(new BasicNameValuePair("loginid", AppManager.getPrefString(MyCouponDetail.this, AppManager.Prefs_Folder.MEMBER, "LOGINID")));
				postArrayList.add(new BasicNameValuePair("token", AppManager.getPrefString(MyCouponDetail.this, AppManager.Prefs_Folder.MEMBER, "TOKEN")));
				// The caller's values follow loginid and token, in the order they were given.
				for (BasicNameValuePair value : values) {
					postArrayList.add(value);
				}
				httpManager.startConnection(api, postArrayList);
				pd.dismiss();
			}
		}).start();
	}

	@Override
	public void OnHttpResponse(String response, String apiType) {
		if (handlerUI == null) {
			return;
		}
		try {
			JSONObject json = new JSONObject(response);
			String result = json.getString("result");
			// A reply counts as success only for a matching apiType with result "0". For either
			// call, "200" means a wrong token, and any other code shows the no-coupon message.
			if (apiType.equals(AppManager.API.getSingleNews) && result.equals("0")) {
				coupon = CouponChild.newInstance(json.getJSONObject("coupon"));
				// The fetched coupon's shop_id replaces any earlier one, so a later use posts this
				// id.
				shopID = coupon.shop_id;
				// showCoupon changes views, so it is posted through handlerUI instead of being
				// called here.
				handlerUI.post(new Runnable() {
					public void run() {
						showCoupon();
					}
				});
			} else if (apiType.equals(AppManager.API.useCoupon) && result.equals("0")) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("coupon", coupon);
				bundle.putString("shop_id", shopID);
				bundle.putString("ref_no", json.getString("ref_no"));
				bundle.putString("qrcode", json.getString("qrcode"));
				intent.putExtras(bundle);
				intentToNextClassAndFinish(UseCoupon.class);
			} else if (result.equals("200")) {
				setAlertDialog(getString(R.string.dialog_fail), getString(R.string.dialog_wrong_token), "OK");
			} else {
				setAlertDialog(getString(R.string.dialog_fail), getString(R.string.dialog_no_coupon_found), "OK");
			}
		} catch (JSONException e) {
			// A reply that is not JSON, or that lacks result, coupon, ref_no or qrcode, ends here
			// and its raw text is shown.
			setToast(response, true);
		}
	}

	@Override
	public void onBackPressed() {
		if (backToMain) {
			intentToNextClassAndClear(PreMain.class);
		} else {
			super.onBackPressed();
		}
	}
}
