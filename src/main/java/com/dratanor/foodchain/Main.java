/*
 * Shows a map centred on the user, with nearby shops from the local database drawn as markers and
 * a strip of cuisine labels that filters them. A worker thread, created in onResume and stopped in
 * onPause, posts to the UI handler to read the map's own location (or the position given to
 * setUpdateMyLocationIconThread, while wifi location is off) and redraw the user marker. On the
 * first fix it zooms the camera and loads shops, and for each new reading it asks GetShopByCuisine
 * for a refresh on the background handler. Camera moves of more than 1000 m reload shops through
 * getNearbyShops, which rebuilds cuisine names and then the labels and markers on the UI handler.
 * A second thread rotates the advert banner.
 */
package com.dratanor.foodchain;

import Abs.AbsFragmentActivity;

import Item.ShopLocation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dratanor.foodchain.manager.AppManager;
import com.dratanor.foodchain.manager.DatabaseHelper;
import com.dratanor.foodchain.manager.MyRunnable;
import com.dratanor.foodchain.manager.StevenImageLoader;

import httpService.GetShopByCuisine;
import httpService.GetShopByCuisine.OnFinishUpdateListener;

import java.util.ArrayList;
import java.util.List;

public class Main extends AbsFragmentActivity implements OnInfoWindowClickListener,OnCameraChangeListener,OnMarkerClickListener, OnClickListener,OnFinishUpdateListener, LocationListener {
	private GetShopByCuisine insertShopHelper;
	private ArrayList<ShopLocation> shopArrayList = new ArrayList<ShopLocation>();
	private List<TextView> foodTypeList = new ArrayList<TextView>();
	private List<String> foodTypeNameList = new ArrayList<String>();
	private GoogleMap map;
	private Marker marker;
	private Thread advertThread,updateMyLocationIconThread;
	private ImageView imageview_advert;
	private LatLng defaultLatLng;
	/**
	 * Starts as the very same object as AppManager.defaultLatLng, so onResume compares references
	 * with == to tell whether a real fix has replaced it yet.
	 */
	private LatLng currentlyLocation = AppManager.defaultLatLng;
	private LinearLayout ll_scrollbar;
	/**
	 * Rebuilt by addMarkerToMap on every redraw; onInfoWindowClick searches it to turn a tapped
	 * marker back into its shop.
	 */
	private ArrayList<MarkerShopID> markerShopID = new ArrayList<MarkerShopID>();
	/**
	 * While true, cuisine label taps are ignored.
	 */
	private boolean isHTTPRunning = false;
	/**
	 * Set by onMarkerClick and cleared by the next onCameraChange, so the camera move a marker tap
	 * causes does not reload shops.
	 */
	private boolean isClickingMarker = false;
	/**
	 * Cleared by the first delayed task in onResume, so the first resume neither refreshes shops
	 * nor shows the GPS toast; it is saved and restored with the instance state.
	 */
	private boolean firstLoadMap = true;
	/**
	 * This flag and firstLoadMarker are both cleared on the first tick that has a position; after
	 * that the location thread sleeps 20 s instead of 1 s.
	 */
	private boolean firstUpdateIcon = true;
	private boolean firstLoadMarker = true;
	/**
	 * Index of the next banner to show, kept in the range 0 to adsCount - 1.
	 */
	private int bannerIndex = 0;
	private Thread getLocationThread;
	private boolean isUseDefaultLocation = false;

	/**
	 * Pairs a map marker's id with the shop it was drawn for.
	 */
	private class MarkerShopID {
		public String markerId;
		public ShopLocation shop;

		public MarkerShopID(String markerId,ShopLocation shop) {
			this.markerId = markerId;
			this.shop = shop;
		}

	}
	/**
	 * Cleared each time the user marker is redrawn and set once the refresh has run, so ticks
	 * without a new position do not request again.
	 */
	private boolean isUpdatedOnce = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map field is looked up here, so this must run before setupMap.
		findViewByID();
		setupMap();
		showAdvImage();
		// Created before onResume starts the location thread, which calls isRunning on it.
		insertShopHelper = new GetShopByCuisine(this);
		insertShopHelper.setOnFinishUpdateListener(this);
		// An empty cuisine means no filter: every shop is shown.
		AppManager.searchCuisine = "";
	}

	// 恢復保存的數據
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			firstLoadMap = savedInstanceState
					.getBoolean("firstLoadMap", true);
		}
	}

	// 保存數據

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("firstLoadMap",firstLoadMap);
	}


	@Override
	protected void onStart() {
		super.onStart();

		// Index 0 is the "all cuisines" label, because getNearbyShops puts that name first in
		// foodTypeNameList.
		if (foodTypeList.size() > 0 && foodTypeList.get(0) != null) {
			foodTypeList.get(0).setText(getString(R.string.all_cuisine));
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// After the first load, request a shop refresh; while no fix has replaced the default
		// position yet, wait 1 s to give the location thread time.
		if (!firstLoadMap && currentlyLocation == AppManager.defaultLatLng) {
			handlerBG.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!insertShopHelper
							.isRunning()) {
						insertShopHelper
								.http_get_shop_by_cuisine(AppManager.lastKnownLocation);
					}
				}
			}, 1000L);
		} else if (!firstLoadMap
				&& currentlyLocation != AppManager.defaultLatLng) {
			handlerBG.post(new Runnable() {
				
				@Override
				public void run() {
					if (!insertShopHelper
							.isRunning()) {
						insertShopHelper
								.http_get_shop_by_cuisine(AppManager.lastKnownLocation);
					}
				}
			});
		}

		handlerUI.postDelayed(new Runnable() {
			@Override
			public void run() {
				
				// Runs 500 ms after resume: with no user marker yet, tells the user that GPS is
				// still searching.
				if (marker == null && !firstLoadMap) {
					setToast(getString(R.string.GPS_is_searching), false);
				}
				firstLoadMap = false;
			}
		}, 500L);

		// A null position makes each tick use the map's own location.
		setUpdateMyLocationIconThread(null);
	}

	/**
	 * Creates the thread only if none exists; onPause interrupts it and sets it to null, so each
	 * resume starts a fresh one.
	 */
	private void setUpdateMyLocationIconThread(LatLng latLng){
		defaultLatLng = latLng;
		
		if(updateMyLocationIconThread==null){
		updateMyLocationIconThread = new Thread(){
		@Override
			public void run() {
				try {
					
					// An interrupt during sleep throws InterruptedException, which ends the loop
					// through the catch below.
					while(!updateMyLocationIconThread.isInterrupted()){
						if(handlerUI != null)
							handlerUI.post(new Runnable() {
								@Override
								public void run() {
									LatLng latLng = null;
									// A given position is used only while wifi location is off;
									// otherwise the map's my-location dot is read, and a null
									// reading leaves latLng null and skips the first-fix steps
									// below.
									if (defaultLatLng != null && !AppManager.isWifiLocationEnabled(Main.this)) {
										latLng = defaultLatLng;
										currentlyLocation = latLng;//defaultLatLng
										AppManager.lastKnownLocation = currentlyLocation;
										if (marker != null) {
											marker.remove();
										}
										 marker = map.addMarker(new MarkerOptions()
										 .position(latLng)
										 .icon(BitmapDescriptorFactory
										 .fromResource(R.drawable.human_icon)));
										 isUpdatedOnce = false;
									} else {
										isUseDefaultLocation = false;

										Location myLocation = map.getMyLocation();
										if (myLocation != null) {
											latLng = new LatLng(myLocation
													.getLatitude(), myLocation
													.getLongitude());
											currentlyLocation = latLng;
											AppManager.lastKnownLocation = currentlyLocation;

											if (marker != null) {
												marker.remove();
											}
											marker = map.addMarker(new MarkerOptions()
													.position(latLng)
													.icon(BitmapDescriptorFactory
															.fromResource(R.drawable.human_icon)));
											isUpdatedOnce = false;
						
										}
									}
									// The first fix zooms the camera to level 15 on it.
									if (firstUpdateIcon && latLng != null) {
										AppManager.lastKnownLocation = latLng;
										CameraUpdate update = CameraUpdateFactory
												.newLatLngZoom(latLng, 15);
										map.animateCamera(update);
										firstUpdateIcon = false;
									}
									// The first fix loads shops from the local database around it.
									if (firstLoadMarker && latLng != null) {
										AppManager.lastKnownLocation = latLng;
										getNearbyShops(currentlyLocation);
										firstLoadMarker = false;
									}

									// Skipped while a request is still running, so requests do not
									// overlap.
									if (!insertShopHelper.isRunning()) {
										if(!isUpdatedOnce && handlerBG!=null){
										handlerBG.post(new Runnable() {
											@Override
											public void run() {
												insertShopHelper.http_get_shop_by_cuisine(AppManager.lastKnownLocation);
												isUpdatedOnce = true;
											}
										});
										}
									}
								}
							});
						int miles = 1000;
						// Polls every 1 s until the first fix has been handled, then every 20 s.
						if(firstUpdateIcon && firstLoadMarker)
							miles = 1000;
						else 
							miles = 20000;
						sleep(miles);
			           	
					   }
				} catch (InterruptedException e) {
					Log.e("InterruptedException", e.getMessage()==null?"InterruptedException":e.getMessage());
				}
			}
		};
		updateMyLocationIconThread.start();
		
		}
	}

	@Override
	protected void onDestroy() {
		// The banner thread lives as long as the screen.
		if (advertThread != null) {
			advertThread.interrupt();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Setting the field to null lets the next onResume create a new thread.
		updateMyLocationIconThread.interrupt();
		updateMyLocationIconThread=null;
		super.onPause();
	}

	@Override
	protected void findViewByID() {
		// The layout must be set before any findViewById call.
		setContentView(R.layout.activity_main);
		ImageButton mainPageMenuButton = (ImageButton) findViewById(R.id.mainPageMenuButton);
		this.map = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map)).getMap();
		this.ll_scrollbar = (LinearLayout) findViewById(R.id.ll_scrollbar);
		this.imageview_advert = (ImageView) findViewById(R.id.imageview_advert);

		mainPageMenuButton.setOnClickListener(this);

	}

	private void showAdvImage() {
		if (AppManager.bannerList.size() > 0) {
			this.imageview_advert.setVisibility(View.VISIBLE);
			final int adsCount = AppManager.bannerList.size();
			
			final android.os.Handler handler = new android.os.Handler();
			final StevenImageLoader stevenImageLoader = new StevenImageLoader(
					this);

			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

			int width = displaymetrics.widthPixels;

			// Keeps a 32:5 banner shape; for example, a width of 1080 px gives 5 * 1080 / 32 = 168
			// px (integer division).
			imageview_advert.getLayoutParams().height = 5 * width / 32;

			final Runnable r = new MyRunnable() {

				public void run() {
					// Captured per run, so a click opens the banner that was on screen, even after
					// bannerIndex has moved on.
					final int shownIndex = bannerIndex % adsCount;
					String imageUrl = AppManager.bannerList.get(shownIndex).image;
					 Log.i("advertThread", "AppManager.bannerList size = "+AppManager.bannerList.size());
					 Log.i("advertThread", "imageUrl = "+imageUrl);
					stevenImageLoader.DisplayImage(imageUrl, imageview_advert,
							"origin");
					bannerIndex++;

					// Wraps the index; with 3 banners it goes 0, 1, 2, 0.
					if (bannerIndex == adsCount) {
						bannerIndex = 0;
					}
					// Replaced on each run, so a tap goes to the banner that is on screen.
					imageview_advert.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// open the banner that is currently shown
							bundle.putString("url", AppManager.bannerList.get(
									shownIndex).url);
							intent.putExtras(bundle);
							intentToNextClass(com.dratanor.foodchain.WebPage.class);
						}
					});
				}

			};

			advertThread = new Thread() {
				@Override
				public void run() {
					try {
						while (!advertThread.isInterrupted()) {
							// Posts the banner change to the handler created on the UI thread,
							// then waits 5 s; with a single banner the loop stops after showing it
							// once.
							handler.post(r);
							sleep(5000);
							if(AppManager.bannerList.size() ==1 )
								advertThread.interrupt();
					    }
					} catch (InterruptedException e) {
						Log.e("InterruptedException", e.getMessage());
					}
				};
			};
			advertThread.start();

		} else {
			this.imageview_advert.setVisibility(View.GONE);
		}
	}

	private void setupMap() {
		

		map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		map.setMyLocationEnabled(true);
		map.setIndoorEnabled(true);
		map.setOnInfoWindowClickListener(this);
		// Zoom is set first, then the camera is centred on the default position until a fix
		// arrives.
		map.moveCamera(CameraUpdateFactory.zoomTo(14));
		map.moveCamera(CameraUpdateFactory.newLatLng(AppManager.defaultLatLng));
		map.setOnCameraChangeListener(this);
		map.setOnMarkerClickListener(this);
	}

	private void addMarkerToMap(ArrayList<ShopLocation> list, String cuisine) {

		// clear removes every marker and circle, including the user marker, so that marker is
		// added again at its old position.
		map.clear();
		if (marker != null) {
			LatLng tempMarker = marker.getPosition();
			marker = map.addMarker(new MarkerOptions().position(tempMarker)
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.human_icon)));
		}
		markerShopID = new ArrayList<MarkerShopID>();
		
		boolean isNoRecord = true;

		for (int i = 0; i < list.size(); i++) {
			// Shops match when their name_cht equals the selected cuisine, or every shop when the
			// cuisine is empty.
			if (cuisine.equals(list.get(i).name_cht) || cuisine.equals("")) {
				isNoRecord = false;
				LatLng l = new LatLng(list.get(i).latitude,
						list.get(i).longitude);
				Marker marker = map
						.addMarker(new MarkerOptions()
								.position(l)
								.title(list.get(i).shop_name.length() == 0 ? list
										.get(i).shop_name_eng
										: list.get(i).shop_name)
								.snippet(list.get(i).shop_address)
								.icon(BitmapDescriptorFactory
										.fromResource(R.drawable.foodchain_map_icon)));
				MarkerShopID tempID = new MarkerShopID(marker.getId(),
						list.get(i));
				markerShopID.add(tempID);
			}
		}
		// Nothing matched: reset the filter to all, highlight label 0, and draw again with every
		// shop; that recursive call has an empty filter, so it matches every shop and does not
		// recurse again.
		if (isNoRecord) {
			AppManager.searchCuisine = "";
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					foodTypeList.get(0).setTextColor(
							getResources().getColor(
									R.color.foodchain_list_fontcolor));
					foodTypeList
							.get(0)
							.setBackgroundResource(
									R.drawable.clicked_foodtype_background);
					for (int i = 1; i < foodTypeList.size(); i++) {
						foodTypeList.get(i).setTextColor(Color.WHITE);
						foodTypeList.get(i).setBackgroundColor(Color.TRANSPARENT);
					}

				}
			});

			if (shopArrayList.size() > 0) {
				addMarkerToMap(shopArrayList, "");
				return;
			}

		}

		// Marks a 1500 m radius around the current camera target.
		map.addCircle(new CircleOptions()
				.center(map.getCameraPosition().target).radius(1500)
				.strokeWidth(5).strokeColor(0x550000FF).fillColor(0x110000AA));
	}

	/**
	 * Hides each label from index 1 on whose cuisine does not occur in the list; label 0, "all
	 * cuisines", is left visible.
	 */
	private void updateFoodType(ArrayList<ShopLocation> list) {
		if (foodTypeList.size() > 1) {
			
			for (int i = 1; i < foodTypeList.size(); i++) {
				
				String title = foodTypeList.get(i).getText().toString();
				boolean isExist = false;
				
				for (int j = 0; j < list.size(); j++) {
					if (title.equalsIgnoreCase((list.get(j).name_cht))
							&& !list.get(j).name_cht.equals("")) {
						isExist = true;
						break;
					}
				}
				foodTypeList.get(i).setVisibility(isExist ? View.VISIBLE : View.GONE);
			}

		}else{
			return;
		}

	}

	/**
	 * Adds a label for each name in foodTypeNameList that has no label yet; labels are never
	 * removed, only hidden by updateFoodType.
	 */
	private void addFoodType() {
		for (int i = 0; i < foodTypeNameList.size(); i++) {

			boolean isNewRecord = true;
			addrecord: for (int j = 0; j < foodTypeList.size(); j++) {
				if (foodTypeList.get(j).getText().toString()
						.equals(foodTypeNameList.get(i))) {
					isNewRecord = false;
					break addrecord;
				}
			}

			if (isNewRecord) {
				TextView tv0 = new TextView(this);
				tv0.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT));
				tv0.setTextColor(Color.WHITE);
				tv0.setClickable(true);
				tv0.setText(foodTypeNameList.get(i));
				tv0.setPadding(15, 10, 15, 10);
				tv0.setOnClickListener(foodTypeListener);
				foodTypeList.add(tv0);
				ll_scrollbar.addView(tv0);
			}

		}
	}

	OnClickListener foodTypeListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clears every label's highlight, then highlights the tapped one and redraws the
			// markers for its cuisine.
			if (!isHTTPRunning) {
				for (int i = 0; i < foodTypeList.size(); i++) {
					foodTypeList.get(i).setTextColor(Color.WHITE);
					foodTypeList.get(i).setBackgroundColor(Color.TRANSPARENT);
				}
				((TextView) v).setTextColor(getResources().getColor(
						R.color.foodchain_list_fontcolor));
				((TextView) v)
						.setBackgroundResource(R.drawable.clicked_foodtype_background);

				AppManager.searchCuisine = ((TextView) v).getText().toString();

				// The "all cuisines" label maps to the empty filter.
				if (AppManager.searchCuisine
						.equals(getString(R.string.all_cuisine))) {
					AppManager.searchCuisine="";
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						addMarkerToMap(shopArrayList, AppManager.searchCuisine);
					}
				});
			}
		}
	};

	@Override
	public void onInfoWindowClick(Marker arg0) {
		int x = 0;
		// Linear search for the entry whose marker id equals the tapped marker's id.
		while (x < markerShopID.size()) {
			if (arg0.getId().equals(markerShopID.get(x).markerId)) {
				break;
			} else {
				x++;
			}
		}
		// The shop's location id is passed to the detail screen.
		AppManager.userRecordAction = "map";
		ShopLocation s = this.markerShopID.get(x).shop;
		Intent intent = new Intent(Main.this, ShopDetailPre.class);
		Bundle bundle = new Bundle();
		bundle.putString("id", s.shop_location_id);
		bundle.putString("drawable", "type");
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Haversine great-circle distance in metres, using an earth radius of 6378.137 km; for
	 * example, 0.01 degrees of latitude gives dLat = 0.00017453 rad and about 1113 m.
	 */
	public static double distFrom(double lat1, double lng1, double lat2,
			double lng2) {
		double earthRadius = 6378.137;
		double dLat = (lat2 - lat1) * Math.PI / 180;
		double dLng = (lng2 - lng1) * Math.PI / 180;
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1 * Math.PI / 180)
				* Math.cos(lat2 * Math.PI / 180) * Math.sin(dLng / 2)
				* Math.sin(dLng / 2);
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		double dist = earthRadius * c;

		return dist * 1000;

	}

	private ArrayList<ShopLocation> getNearbyShops(LatLng myLocation) {
		// Resets the cuisine names so that index 0 is "all cuisines", then replaces the shop list
		// with the database result near myLocation.
		shopArrayList.clear();
		foodTypeNameList.clear();
		foodTypeNameList.add(getString(R.string.all_cuisine));
		
		shopArrayList = DatabaseHelper
				.getNearbyShop(myLocation,true);

		if(shopArrayList.size()>0){
		// update foodtype list
		for (ShopLocation shop : shopArrayList) {
			boolean isNewRecord = true;
			// Starts at 1 so shop cuisines are compared only with other cuisines, not with the
			// "all cuisines" entry.
			addrecord: for (int i = 1; i < foodTypeNameList.size(); i++) {
				if (foodTypeNameList.get(i).equals(shop.name_cht)) {
					isNewRecord = false;
					break addrecord;
				}
			}
			if (isNewRecord) {
				foodTypeNameList.add(shop.name_cht);
			}
		}
		}else{
			// No shops nearby: the filter is reset and label 0 is highlighted.
			AppManager.searchCuisine = "";
			handlerUI.post(new Runnable() {
				
				@Override
				public void run() {
					addFoodType();
					foodTypeList.get(0).setTextColor(
							Color.BLACK);
					foodTypeList
							.get(0)
							.setBackgroundResource(
									R.drawable.clicked_foodtype_background);
					for (int i = 1; i < foodTypeList.size(); i++) {
						foodTypeList.get(i).setTextColor(Color.WHITE);
						foodTypeList.get(i).setBackgroundColor(Color.TRANSPARENT);
					}
				}
			});
		}

		if (handlerUI != null)
			handlerUI.post(new Runnable() {
				@Override
				public void run() {
					// Labels are added, then filtered by the new shops, before the markers are
					// drawn, so the strip and the map agree.
					addFoodType();
					updateFoodType(shopArrayList);
					addMarkerToMap(shopArrayList, AppManager.searchCuisine);

					if (AppManager.searchCuisine.equals("")) {
						foodTypeList.get(0).setTextColor(
								Color.BLACK);
						foodTypeList
								.get(0)
								.setBackgroundResource(
										R.drawable.clicked_foodtype_background);
					}
				}
			});
		return shopArrayList;
	}

	@Override
	public void onCameraChange(CameraPosition currentPosition) {
		if (!isClickingMarker) {
			LatLng target = currentPosition.target;
			double distance = distFrom(currentlyLocation.latitude,
					currentlyLocation.longitude, target.latitude,
					target.longitude);
			// Reloads only once the camera target is more than 1000 m from the last load point;
			// for example, a 0.01-degree shift in latitude (about 1113 m) triggers a reload.
			if (distance > 1000) {
				currentlyLocation = target;
				// The new target becomes the reference point for the next distance check.
				getNearbyShops(currentlyLocation);
			}
		} else {
			isClickingMarker = false;
		}
	} /* End of onCameraChange() */

	/* Marker click: the following camera change is not used to reload shops. */
	@Override
	public boolean onMarkerClick(Marker arg0) {
		isClickingMarker = true;
		// Returning false keeps the map's default behaviour of showing the info window and moving
		// the camera.
		return false;
	}

	@Override
	public void onClick(View arg0) {
		// Only the menu button registers this listener, so tapping it closes the screen.
		finish();

	}

	@Override
	public void OnFinishUpdate(boolean success, boolean MGMSuccess) {
		// Only logs the result; the markers are redrawn by getNearbyShops, not here.
		if (handlerUI != null) {
			
			if (success) {
				Log.i("insertShopHelper", "Success update shops");
			} else {
				Log.i("insertShopHelper", "Fail to update shops");
			}
		}
	}

	/**
	 * 開啟執行緒執行方法
	 */
	private Location myLocation = null;

	/**
	 * Polls every 2 s until a location has been read, then every 20 s; getLocation is posted to
	 * the UI thread because requestLocationUpdates with a listener needs a thread that has a
	 * Looper.
	 */
	private void startGetLocationThread() {
		if (getLocationThread == null) {
			getLocationThread = new Thread() {
				@Override
				public void run() {
					try {
						while (!getLocationThread.isInterrupted()) {
							postHandlerUi(new Runnable() {
								@Override
								public void run() {
									myLocation = getLocation();
								}
							});
							// Reads myLocation right after posting, so the value logged and used
							// for the sleep time may still be from an earlier run.
							if(myLocation!=null)
							Log.i("getLocationThread", "myLocation : lat = "+myLocation.getLatitude()+", lnt = "+myLocation.getLongitude());
							else 
								Log.i("getLocationThread", "myLocation : null ");
							int time = 2000;
							if(myLocation!=null)
								time = 20000;
							sleep(time);
						}
					} catch (InterruptedException e) {
						Log.e("InterruptedException", e.getMessage()==null?"InterruptedException":e.getMessage());
					}
				}
			};
			getLocationThread.start();
		}
	}

	/**
	 * 取得location
	 */
	public Location getLocation() {
		Location location = null;

		try {
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

			// 目前GPS是否啟動
			boolean isGPSEnabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
			// 目前網路定位是否啟動
			boolean isNetworkEnabled = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			if (isGPSEnabled || isNetworkEnabled) {
				// 如果網路定位有啟動
				if (isNetworkEnabled) {
					// 取得上次的位置
					locationManager.requestLocationUpdates(
							LocationManager.NETWORK_PROVIDER, 60000, 10, this);

					if (locationManager != null) {
						location = locationManager
								.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					}
				}

				// 如果GPS有啟動而且第一步定位失敗, 進行第二步GPS定位
				if (isGPSEnabled) {
					if (location == null) {
						locationManager.requestLocationUpdates(
								LocationManager.GPS_PROVIDER, 60000, 10, this);

						if (locationManager != null) {
							location = locationManager
									.getLastKnownLocation(LocationManager.GPS_PROVIDER);
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure, such as a missing location permission, is printed and leaves the result
			// null.
			e.printStackTrace();
		}

		return location;
	}

	@Override
	public void onLocationChanged(Location arg0) {
		myLocation = arg0;
	}

	@Override
	public void onProviderDisabled(String arg0) {

	}

	@Override
	public void onProviderEnabled(String arg0) {
		myLocation = getLocation();
	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
		// Only a provider becoming AVAILABLE triggers a new read.
		switch (arg1) {
		case LocationProvider.AVAILABLE:
			myLocation = getLocation();
			break;
		}
	}

}
