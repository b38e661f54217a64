/*
 * Shows a home screen topped by an image pager of news items near the device, with tiles that open
 * the member, news, restaurant, favourite, redemption and coupon screens. onCreate sends the
 * device location to the shop-location API on a worker thread. OnHttpResponse turns the returned
 * news array into two parallel lists, image URLs and News objects, then builds the pager on the UI
 * thread. onPageScrolled keeps pagerPosition current, and a tap on a pager image uses it to pick
 * the matching News from the second list for the detail screen.
 */
package com.dratanor.foodchain;

import Abs.AbsActivity;

import Item.News;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.dratanor.foodchain.manager.AppManager;
import com.dratanor.foodchain.manager.HttpManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import customView.CirclePageIndicator;
import customView.PageIndicator;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreMain extends AbsActivity implements View.OnClickListener,
		HttpManager.OnHttpResponseListener, ViewPager.OnPageChangeListener {

	/**
	 * Grows in step with newsListArray, so entry i is the image of news item i. That shared index
	 * is what lets a pager position select the news to open. Each successful response appends to
	 * both lists.
	 */
	private ArrayList<String> imageUrlsList = new ArrayList<String>();
	private ArrayList<News> newsListArray = new ArrayList<News>();
	/**
	 * Built in setupViewPager before the adapter is attached, and read by instantiateItem for
	 * every page load.
	 */
	private DisplayImageOptions options;
	private PageIndicator indicator;
	private ViewPager pager;
	private TextView textview_pre_main_member;
	/**
	 * Index of the page last reported by onPageScrolled. It is the page restored when the pager is
	 * rebuilt and the index into newsListArray when an image is tapped.
	 */
	private int pagerPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("");
		// The request runs on its own thread and answers later through OnHttpResponse, so the
		// update dialog below shows without waiting for it.
		http_get_shop_location_dratanor();
		showOptionalUpdate();
	}

	/**
	 * LoadingFoodchain hands on an optional update as update "N" with its message and link: the
	 * message shows with a button that opens the link.
	 */
	private void showOptionalUpdate() {
		Bundle extras = getIntent().getExtras();
		if (extras != null && "N".equals(extras.getString("update"))) {
			final String link = extras.getString("updatelink");
			setAlertDialog(getString(R.string.alert), extras.getString("updatemsg"), getString(R.string.update),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
						}
					}, getString(R.string.cancel));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void findViewByID() {
		// The content view is set here, so the view fields are only valid after this method has
		// run.
		setContentView(R.layout.activity_pre_main);
		indicator = (PageIndicator) findViewById(R.id.indicator);
		pager = (ViewPager) findViewById(R.id.pager);
		textview_pre_main_member = (TextView) findViewById(R.id.textview_pre_main_member);

		// Every tile routes to onClick, which switches on the view id.
		findViewById(R.id.container_pre_main_member).setOnClickListener(this);
		findViewById(R.id.container_pre_main_news).setOnClickListener(this);
		findViewById(R.id.container_pre_main_restaurant).setOnClickListener(
				this);
		findViewById(R.id.container_pre_main_favorite).setOnClickListener(this);
		findViewById(R.id.container_pre_main_redem).setOnClickListener(this);
		findViewById(R.id.container_pre_main_mycoupon).setOnClickListener(this);
		findViewById(R.id.textview_premain_tutor).setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_page, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case R.id.main_menu_search:
			startActivity(new Intent(this, MenuList.class));
			break;

		default:
			break;
		}
		// The search item starts MenuList and is still passed to the superclass, as is every other
		// item.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.container_pre_main_mycoupon:
			// Coupons need a logged-in member; otherwise the login prompt dialog shows instead of
			// navigating.
			if (AppManager.isLogin()) {
				intentToNextClass(MyCoupon.class);
			} else {
				AppManager.showNeedLoginDialog(this);
			}
			break;
		case R.id.container_pre_main_member:
			// The member tile opens the logged-in page or the login entry page, depending on login
			// state.
			if (AppManager.isLogin()) {
				intentToNextClass(LoginedPage.class);
			} else {
				intentToNextClass(LoginSelectEntryPage.class);
			}
			break;
		case R.id.container_pre_main_redem:
			intentToNextClass(PointRedemptionChain.class);
			break;
		case R.id.container_pre_main_favorite:
			intentToNextClass(FavoriteChain.class);
			break;
		case R.id.container_pre_main_restaurant:
			Intent startSearchRestaurant = new Intent(this,
					SearchRestaurant.class);
			Bundle bundleStartSearchRestaurant = new Bundle();
			// The key "chain" carries the literal text "type".
			bundleStartSearchRestaurant.putString("chain", "type");
			String type = AppManager.searchCuisine;
			// A "type" extra on this screen's own intent overrides the cuisine default, and a
			// missing or null value falls back to AppManager.searchCuisine. For example, no extras
			// gives searchCuisine, while extras with type "X" give "X".
			if (getIntent().getExtras() != null) {
				type = getIntent().getExtras().getString("type");
			}
			if (type == null) {
				type = AppManager.searchCuisine;
			}
			bundleStartSearchRestaurant.putString("type", type);
			startSearchRestaurant.putExtras(bundleStartSearchRestaurant);
			startActivity(startSearchRestaurant);
			break;
		case R.id.container_pre_main_news:
			intentToNextClass(NewsPage.class);
			break;
		case R.id.textview_premain_tutor:
			// Only writes a SETTING preference built from "Y" and "TUTOR_PRE_MAIN"; no screen
			// change follows.
			AppManager.putStringToPref(this, AppManager.Prefs_Folder.SETTING, "Y",
					"TUTOR_PRE_MAIN");
			break;
		}
	}

	private void setupViewPager(ArrayList<String> imageUrlsList) {
		// The URLs are copied into a new array, so the adapter's page count stays fixed even if
		// the list grows later.
		final String[] imageUrls = imageUrlsList.toArray(new String[imageUrlsList.size()]);
		if (imageUrls.length > 0) {
			// Empty URIs show the default card. Each page waits 1000 ms before loading, decodes
			// with sample scaling into RGB_565 (2 bytes per pixel), caches on disc and fades in
			// over 300 ms.
			options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.food_chain_card)
					.resetViewBeforeLoading().cacheOnDisc()
					.delayBeforeLoading(1000)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.displayer(new FadeInBitmapDisplayer(300)).build();

			pager.setAdapter(new ImagePagerAdapter(imageUrls));
			// Restores the last scrolled index, and up to four pages on each side of the current
			// one stay instantiated.
			pager.setCurrentItem(pagerPosition);
			pager.setOffscreenPageLimit(4);
			indicator = (CirclePageIndicator) findViewById(R.id.indicator);
			indicator.setViewPager(pager);
			// The indicator is bound to the pager and given this activity as its page-change
			// listener.
			indicator.setOnPageChangeListener(this);
		} else {
			// With no news images, the pager area is removed from the layout rather than left
			// blank.
			pager.setVisibility(View.GONE);
		}
	}

	// ///////////////////////////////////http///////////////////////////////////////////////////////////////////////////////
	private void http_get_shop_location_dratanor() {
		if (AppManager.checkNetwork(this)) {
			final HttpManager httpManager = new HttpManager(this);
			httpManager.setOnHttpResponseListener(this);
			final Context main = this;
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					ArrayList<BasicNameValuePair> postArrayList = new ArrayList<BasicNameValuePair>();
					// A missing location falls back to AppManager.defaultLatLng, so the request
					// always carries coordinates.
					LatLng currentlyLocation = AppManager.getMyLocation(main);
					if (currentlyLocation == null) {
						currentlyLocation = AppManager.defaultLatLng;
					}
					// Coordinates are sent as decimal strings under "lat" and "log".
					postArrayList.add(new BasicNameValuePair("lat",
							String.valueOf(currentlyLocation.latitude)));
					postArrayList.add(new BasicNameValuePair("log",
							String.valueOf(currentlyLocation.longitude)));
					// The reply reaches OnHttpResponse, which was registered above as the
					// listener.
					httpManager.startConnection(
							AppManager.API.get_shop_location_dratanor,
							postArrayList);
				}
			});
			thread.start();
		} else {
			setToast(getString(R.string.noNetWork), true);
			// Without a network no request is made and the pager is hidden.
			pager.setVisibility(View.GONE);
		}
	}

	@Override
	public void OnHttpResponse(String response, String apiType) {
		if (apiType
				.equals(AppManager.API.get_shop_location_dratanor)) {
			try {
				String result = "";

				final JSONObject json = new JSONObject(response);

				result = json.getString("result");
				// Result "0" carries the news list and "500" shows the no-location toast; any
				// other code leaves the screen unchanged.
				if (result.compareTo("0") == 0) {
					// optJSONArray gives null when "news" is absent. No items are added then, but
					// setupViewPager still runs and hides the pager if the lists are empty.
					final JSONArray jArrayNews = json.optJSONArray("news");
					if (jArrayNews != null) {
						for (int i = 0; i < jArrayNews.length(); i++) {
							final JSONObject jItem = jArrayNews
									.getJSONObject(i);
							final News newsItem = News.newInstance(jItem);
							// Each image path is prefixed with AppManager.NEWS_IMAGE_PATH before
							// it goes to the loader.
							imageUrlsList.add(AppManager.NEWS_IMAGE_PATH
									+ newsItem.image);
							newsListArray.add(newsItem);
						}
					}
					// setupViewPager changes views, so it is posted to the UI thread.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							setupViewPager(imageUrlsList);
						}
					});
				} else if (result.compareTo("500") == 0) {
					setToast(getString(R.string.dialog_no_location), true);
				}

			} catch (JSONException e) {
				// A response that is not JSON, or that lacks "result", shows its raw text as a
				// toast.
				setToast(response, true);
			}
		}
	}

	// ////////////////////////////////////////////viewPager////////////////////////////////////////////////////
	@Override
	public void onPageScrollStateChanged(int position) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// position is the first page being displayed. During a swipe from page 2 to page 3 it
		// stays 2 until page 3 settles, and this value decides which news a tap opens.
		pagerPosition = position;
	}

	@Override
	public void onPageSelected(int position) {
	}

	/**
	 * The adapter's page keys are the inflated layouts themselves, and every page image opens the
	 * news at pagerPosition.
	 */
	private class ImagePagerAdapter extends PagerAdapter implements
			View.OnClickListener {

		private String[] images;
		private LayoutInflater inflater;

		ImagePagerAdapter(String[] images) {
			this.images = images;
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// Recycles the page's bitmap, if it has one, and then removes the page view from the
			// pager.
			View view = (View) object;
			ImageView imgView = (ImageView) view.findViewById(R.id.image);
			BitmapDrawable bitmapDrawable = (BitmapDrawable) imgView
					.getDrawable();
			if (bitmapDrawable != null) {
				Bitmap bitmap = bitmapDrawable.getBitmap();
				if (bitmap != null) {
					bitmap.recycle();
				}
			}

			((ViewPager) container).removeView(view);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			// One page per image URL passed in.
			return images.length;
		}

		@Override
		public Object instantiateItem(View view, int position) {
			View imageLayout = inflater.inflate(
					R.layout.item_pager_shop_detail_image, null);
			final ImageView imageView = (ImageView) imageLayout
					.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout
					.findViewById(R.id.loading);
			// A tap on any page image is handled by the adapter's onClick.
			imageView.setOnClickListener(this);

			// The spinner shows while loading and is hidden on success or failure. On failure the
			// image shows the platform delete icon and the reason is logged.
			imageLoader.displayImage(images[position], imageView, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							spinner.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							String message = null;
							switch (failReason.getType()) {
							case IO_ERROR:
								message = "Input/Output error";
								break;
							case OUT_OF_MEMORY:
								message = "Out Of Memory error";
								break;
							case UNKNOWN:
								message = "Unknown error";
								break;
							}
							Log.e("OnLoadingFailed", message);
							spinner.setVisibility(View.GONE);
							imageView.setImageResource(android.R.drawable.ic_delete);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							spinner.setVisibility(View.GONE);
						}
					});

			((ViewPager) view).addView(imageLayout, 0);
			// The layout doubles as the page key, which isViewFromObject compares with equals.
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No adapter state is kept across recreation, and restoreState ignores its input.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(PreMain.this, NewsDetail.class);
			Bundle bundle = new Bundle();
			// pagerPosition matches the tapped page because images and news share indices; for
			// example, a tap on the third image sends newsListArray.get(2).
			bundle.putSerializable("news", (Serializable) newsListArray.get(pagerPosition));
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
}
