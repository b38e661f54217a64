/*
 * Collects a rating from two seek bars that mirror each other and posts it for the record id
 * passed in the "id" extra; the rating is the progress divided by 20. onProgressChanged maps that
 * value to a rating image. onClick accepts only ratings of 1 or more and sends the request on a
 * worker thread with the member's stored login id and token. OnHttpResponse closes the page on
 * result "0" and otherwise shows the result code with a failure message.
 */
package com.dratanor.foodchain;

import Abs.AbsActivity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dratanor.foodchain.manager.AppManager;
import com.dratanor.foodchain.manager.HttpManager;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RatePage extends AbsActivity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, HttpManager.OnHttpResponseListener {
	ImageView imageview_rate;
	TextView textview_rate_title;
	SeekBar seekbar_rate;
	SeekBar seekbar_rate2;
	Button button_rate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "name" extra is optional for the title, but http_doRating later reads the "id" extra
		// from the same bundle.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			textview_rate_title.setText(bundle
					.getString("name"));
		}
		button_rate.setOnClickListener(this);
		seekbar_rate.setOnSeekBarChangeListener(this);
		seekbar_rate2.setOnSeekBarChangeListener(this);

	}

	@Override
	protected void findViewByID() {
		setContentView(R.layout.activity_rate_page);
		imageview_rate = (ImageView) findViewById(R.id.imageview_rate);

		textview_rate_title = (TextView) findViewById(R.id.textview_rate_title);

		seekbar_rate = (SeekBar) findViewById(R.id.seekbar_rate);
		seekbar_rate2 = (SeekBar) findViewById(R.id.seekbar_rate2);
		button_rate = (Button) findViewById(R.id.button_rate);
	}

	@Override
	public void onClick(View v) {
		// Uses integer division: progress 0–19 gives 0 and is rejected, 20 gives 1 and 67 gives 3.
		// Only seekbar_rate is checked, and the mirroring below gives it the same value as
		// seekbar_rate2.
		if (seekbar_rate.getProgress() / 20 > 0) {
			http_doRating();
		} else {
			setToast("Please rate 1~5", true);
		}
	}

	// ////////////////////////////////////////http///////////////////////////////////////////
	private void http_doRating() {
		if (AppManager.checkNetwork(this)) {
			// A modal progress dialog that cannot be cancelled shows while the request is built
			// and sent. It is dismissed once startConnection returns.
			final ProgressDialog pd = ProgressDialog.show(this, "", "Loading...", true, false);
			final HttpManager httpManager = new HttpManager(this);
			httpManager.setOnHttpResponseListener(this);
			final Context page = this;
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					ArrayList<BasicNameValuePair> postArrayList = new ArrayList<BasicNameValuePair>();
					// Login id and token are read from the MEMBER preferences inside the worker
					// thread.
					String token = AppManager.getPrefString(page,
							AppManager.Prefs_Folder.MEMBER,
							"TOKEN");
					String loginID = AppManager.getPrefString(page,
							AppManager.Prefs_Folder.MEMBER,
							"LOGINID");
					postArrayList.add(new BasicNameValuePair("loginid", loginID));
					postArrayList.add(new BasicNameValuePair("token", token));
					postArrayList
							.add(new BasicNameValuePair(
									"membership_rating_record_id",
									getIntent().getExtras().getString("id")));
					postArrayList
							.add(new BasicNameValuePair("rating",
									String.valueOf(seekbar_rate.getProgress() / 20)));
					httpManager.startConnection(
							AppManager.API.doRating, postArrayList);
					pd.dismiss();
				}
			});
			thread.start();
		} else {
			setToast(getResources().getString(R.string.noNetWork_favorite), true);
		}

	}

	@Override
	public void OnHttpResponse(String response, String apiType) {
		if (apiType.equals(AppManager.API.doRating)) {
			Log.i("response", "response = " + response);

			try {
				String result = "";

				final JSONObject json = new JSONObject(response);

				result = json.getString("result");
				// Result "0" finishes the page after the success toast. Any other code appears
				// before the failure text, e.g. "3 : " followed by the fail string.
				if (result.compareTo("0") == 0) {
					setToast(
							getResources().getString(R.string.dialog_success), true);
					finish();
				} else {
					setToast(
							result
									+ " : "
									+ getResources().getString(
											R.string.dialog_fail), true);
				}

			} catch (JSONException e) {
				// A malformed response is only logged, and the page stays open.
				Log.i("JSONException", "JSONException = " + e.getMessage());
			}
		}
	}

	// ///////////////////////////////////seekbar////////////////////////////////////////////////////////

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Six images, index 0 to 5, so progress/20 must stay within that range; for example,
		// progress 100 shows chain_5.
		int[] rateImage = { R.drawable.chain_0, R.drawable.chain_1,
				R.drawable.chain_2, R.drawable.chain_3, R.drawable.chain_4,
				R.drawable.chain_5 };
		imageview_rate.setImageResource(rateImage[progress / 20]);

		// Copies the value to the other bar, whose callback then sets this bar to the same value.
		// ProgressBar ignores an unchanged value, so the echo stops after one round.
		if (seekBar.equals(seekbar_rate)) {
			seekbar_rate2.setProgress(progress);
		} else {
			seekbar_rate.setProgress(progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

}
