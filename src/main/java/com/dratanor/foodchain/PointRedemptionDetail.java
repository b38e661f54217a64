/*
 * Fills the screen from the PointRedemptionItem extra: a title, then one text block with the
 * points needed, the validity dates, the content and the terms. The redeem button first checks
 * login and then network. It then posts the login id, token, offer id and restaurant id to
 * memberRedeemCoupon on a new thread behind a progress dialog. OnHttpResponse turns the result
 * code into a success dialog showing the point figure the server returns, or into a failure
 * dialog.
 */
package com.dratanor.foodchain;

import Abs.AbsActivity;

import Item.PointRedemptionItem;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratanor.foodchain.manager.AppManager;
import com.dratanor.foodchain.manager.HttpManager;
import com.dratanor.foodchain.manager.StevenImageLoader;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One point offer. Redeeming trades the member's points for its coupon at the server.
 */
public class PointRedemptionDetail extends AbsActivity implements View.OnClickListener, HttpManager.OnHttpResponseListener {
	private ImageView imageview_point_redemption_detail_image;
	private TextView textview_point_redemption_detail_title;
	private TextView textview_point_redemption_detail_content;
	private Button button_point_redemption_detail_redeem;

	private PointRedemptionItem item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra is required: with no extras, or no item under that key, this throws before
		// anything is shown.
		item = (PointRedemptionItem) getIntent().getExtras().getSerializable("PointRedemptionItem");
		textview_point_redemption_detail_title.setText(item.title);
		// For example, a point_need of 50 gives "50" followed by the point label, then a blank
		// line, the date title, ": " and "start - end", then the content, then the terms under
		// their own title.
		textview_point_redemption_detail_content.setText(item.point_need + getString(R.string.food_chatin_point)
				+ "\n\n" + getString(R.string.textview_coupon_detail_date_title) + ": " + item.effective_start_dt + " - " + item.effective_end_dt
				+ "\n\n" + item.content
				+ "\n\n" + getString(R.string.textview_coupon_detail_tnc_title) + ":\n" + item.terms_n_conds);
		new StevenImageLoader(this).DisplayImage(AppManager.COUPON_IMAGE_PATH + item.image, imageview_point_redemption_detail_image, "origin");
		button_point_redemption_detail_redeem.setOnClickListener(this);
	}

	@Override
	protected void findViewByID() {
		setContentView(R.layout.activity_point_redemption_detail);
		imageview_point_redemption_detail_image = (ImageView) findViewById(R.id.imageview_point_redemption_detail_image);
		textview_point_redemption_detail_title = (TextView) findViewById(R.id.textview_point_redemption_detail_title);
		textview_point_redemption_detail_content = (TextView) findViewById(R.id.textview_point_redemption_detail_content);
		button_point_redemption_detail_redeem = (Button) findViewById(R.id.button_point_redemption_detail_redeem);
	}

	@Override
	public void onClick(View v) {
		// Login is checked before the network, so a guest sees the login dialog even when offline.
		if (!AppManager.isLogin()) {
			setNeedLoginDialog();
		} else if (!AppManager.checkNetwork(this)) {
			setAlertDialog(getString(R.string.dialog_fail), getString(R.string.noNetWork), "OK");
		} else {
			// The dialog cannot be cancelled; the worker dismisses it once startConnection
			// returns, whatever the outcome.
			final ProgressDialog pd = ProgressDialog.show(this, "", "Loading...", true, false);
			final HttpManager httpManager = new HttpManager(this);
			httpManager.setOnHttpResponseListener(this);
			new Thread(new Runnable() {
				public void run() {
					ArrayList<BasicNameValuePair> postArrayList = new ArrayList<BasicNameValuePair>();
					postArrayList.add(new BasicNameValuePair("loginid", AppManager.getPrefString(PointRedemptionDetail.this, AppManager.Prefs_Folder.MEMBER, "LOGINID")));
					postArrayList.add(new BasicNameValuePair("token", AppManager.getPrefString(PointRedemptionDetail.this, AppManager.Prefs_Folder.MEMBER, "TOKEN")));
					postArrayList.add(new BasicNameValuePair("earn_point_redemption_id", item.earn_point_redemption_id));
					postArrayList.add(new BasicNameValuePair("restaurant_id", item.restaurant_id));
					httpManager.startConnection(AppManager.API.memberRedeemCoupon, postArrayList);
					pd.dismiss();
				}
			}).start();
		}
	}

	/**
	 * Result codes: "0" redeemed, "100" no such offer now, "101" not enough points, "102" sold
	 * out or already redeemed, "200" wrong token.
	 */
	@Override
	public void OnHttpResponse(String response, String apiType) {
		if (handlerUI == null) {
			return;
		}
		try {
			JSONObject json = new JSONObject(response);
			// result is read with getString, so a reply without it goes to the catch and is shown
			// raw.
			String result = json.getString("result");
			if (result.equals("0")) {
				setAlertDialog(getString(R.string.dialog_success), getString(R.string.dialog_coupon_downloaded)
						+ "\n" + getString(R.string.point_redemption_points) + ":" + json.optString("point"), getString(R.string.confirm));
			} else if (result.equals("101")) {
				setAlertDialog(getString(R.string.dialog_fail), getString(R.string.not_enough_points), getString(R.string.confirm));
			} else if (result.equals("102")) {
				setAlertDialog(getString(R.string.dialog_fail), getString(R.string.redeem_more_than_once), getString(R.string.confirm));
			} else if (result.equals("200")) {
				setAlertDialog(getString(R.string.dialog_fail), getString(R.string.dialog_wrong_token), getString(R.string.confirm));
			} else {
				setAlertDialog(getString(R.string.dialog_fail), getString(R.string.no_point_redemption_now), getString(R.string.confirm));
			}
		} catch (JSONException e) {
			setToast(response, true);
		}
	}
}
