/*
 * Shows one news item from the "news" extra. When only message_id is given, it fetches the item
 * with getSingleNews of type news, posting the member's stored login id and token from a new
 * thread. The reply arrives in OnHttpResponse, which parses it into news and posts showNews to
 * handlerUI. The video button stays hidden until showNews finds a video, and a tap passes that
 * video to YoutubePage. When backToMain is set, Back opens PreMain.
 */
package com.dratanor.foodchain;

import Abs.AbsActivity;

import Item.News;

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
 * One news item: title, picture and text, and its video in YoutubePage when it has one. Opened
 * from a push, it fetches the item by message_id.
 */
public class NewsDetail extends AbsActivity implements View.OnClickListener, HttpManager.OnHttpResponseListener {
	private TextView textview_news_detail_title;
	private ImageView imageview_news_detail_image;
	private TextView textview_news_detail_content;
	private Button button_news_detail_video;

	private News news;
	private boolean backToMain = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		button_news_detail_video.setOnClickListener(this);
		// The button is hidden until showNews decides, so it cannot be tapped while news is still
		// null during a fetch.
		button_news_detail_video.setVisibility(View.GONE);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			backToMain = bundle.getBoolean("backToMain", false);
			news = (News) bundle.getSerializable("news");
			if (news != null) {
				showNews();
			} else if (bundle.getString("message_id") != null) {
				http_getSingleNews(bundle.getString("message_id"));
			}
		}
	}

	@Override
	protected void findViewByID() {
		setContentView(R.layout.activity_news_detail);
		textview_news_detail_title = (TextView) findViewById(R.id.textview_news_detail_title);
		imageview_news_detail_image = (ImageView) findViewById(R.id.imageview_news_detail_image);
		textview_news_detail_content = (TextView) findViewById(R.id.textview_news_detail_content);
		button_news_detail_video = (Button) findViewById(R.id.button_news_detail_video);
	}

	private void showNews() {
		textview_news_detail_title.setText(news.title);
		textview_news_detail_content.setText(news.content);
		new StevenImageLoader(this).DisplayImage(AppManager.NEWS_IMAGE_PATH + news.image, imageview_news_detail_image, "origin");
		// Both an empty value and the literal text "null" count as no video.
		boolean hasVideo = news.video.length() > 0 && !news.video.equals("null");
		button_news_detail_video.setVisibility(hasVideo ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(button_news_detail_video)) {
			// The video value goes under "video" in the inherited bundle and intent fields.
			bundle.putString("video", news.video);
			intent.putExtras(bundle);
			intentToNextClass(YoutubePage.class);
		}
	}

	private void http_getSingleNews(final String message_id) {
		// Unlike the coupon screen, this shows no progress dialog, and a missing network gives a
		// toast rather than a dialog.
		if (AppManager.checkNetwork(this)) {
			final HttpManager httpManager = new HttpManager(this);
			httpManager.setOnHttpResponseListener(this);
			new Thread(new Runnable() {
				public void run() {
					ArrayList<BasicNameValuePair> postArrayList = new ArrayList<BasicNameValuePair>();
					postArrayList.add(new BasicNameValuePair("loginid", AppManager.getPrefString(NewsDetail.this, AppManager.Prefs_Folder.MEMBER, "LOGINID")));
					postArrayList.add(new BasicNameValuePair("token", AppManager.getPrefString(NewsDetail.this, AppManager.Prefs_Folder.MEMBER, "TOKEN")));
					postArrayList.add(new BasicNameValuePair("message_id", message_id));
					postArrayList.add(new BasicNameValuePair("type", "news"));
					httpManager.startConnection(AppManager.API.getSingleNews, postArrayList);
				}
			}).start();
		} else {
			setToast(getString(R.string.noNetWork), true);
		}
	}

	@Override
	public void OnHttpResponse(String response, String apiType) {
		if (handlerUI == null) {
			return;
		}
		try {
			JSONObject json = new JSONObject(response);
			// Any result other than "0", including a wrong-token code, only shows the
			// try-again-later toast.
			if (json.getString("result").equals("0")) {
				news = News.newInstance(json.getJSONObject("news"));
				handlerUI.post(new Runnable() {
					public void run() {
						showNews();
					}
				});
			} else {
				setToast(getString(R.string.please_check_again_later), true);
			}
		} catch (JSONException e) {
			// Text that is not JSON, or a reply without result or news, is shown raw as a toast.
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
