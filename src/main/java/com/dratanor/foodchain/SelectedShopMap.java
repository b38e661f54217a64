/*
 * Shows selected shops as markers on a Google map, with the "mode" extra choosing between one shop
 * by id and all shops of one cuisine. setupMap places the markers, records which shop each marker
 * id stands for in markerShopID, and frames them with the camera. Tapping an info window opens the
 * shop's details, or simply closes the screen in single-shop mode. While the activity is resumed,
 * a background thread posts periodic work to the UI thread that redraws a marker at the user's
 * position. The navigation button opens a route from that position to the single shop.
 */
package com.dratanor.foodchain;

import Abs.AbsFragmentActivity;

import Item.ShopLocation;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dratanor.foodchain.manager.AppManager;
import com.dratanor.foodchain.manager.DatabaseHelper;

import java.util.ArrayList;

public class SelectedShopMap	extends AbsFragmentActivity
								implements OnInfoWindowClickListener, OnClickListener {
	
	/**
	 * Set only by the location-polling thread's UI runnable; onClick needs it before it can offer
	 * directions.
	 */
	private LatLng myLocation;
	private TextView textview_selected_shop_title;
	private Button button_selected_shop_navigation;
	private GoogleMap map_selected_shop;
	
	/**
	 * Markers give back only their id on click, so this list maps each id to its shop.
	 */
	private ArrayList<MarkerShopID> markerShopID = new ArrayList<SelectedShopMap.MarkerShopID>();
	private ArrayList<ShopLocation> selectedShopList;
	
	/**
	 * The user's position marker; it is replaced on each update, and whether it exists sets the
	 * polling interval.
	 */
	private Marker marker = null;
	private Thread updateMyLocationIconThread = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		selectedShopList = new ArrayList<ShopLocation>();
		findViewByID();
		Bundle bundle = getIntent().getExtras();
		if(bundle != null)
		{
			String mode = bundle.getString("mode");
			// "shop" shows one shop by id with the navigation button; "cuisine" hides the button
			// and lists nearby or all shops with the given cuisine_id.
			if(mode.equals("shop"))
			{
				ShopLocation shop = DatabaseHelper.getShopLocationById(bundle.getString("id"));
				textview_selected_shop_title.setText(shop.shop_name);
				selectedShopList.add(shop);
			}
			else if (mode.equals("cuisine"))
			{
				button_selected_shop_navigation.setVisibility(View.GONE);
				
				ArrayList<ShopLocation> tempList = DatabaseHelper.getNearbyShop(AppManager.lastKnownLocation, bundle.getBoolean("isNearby"));

				Log.e("getNearbyShop", "tempList.size() = " + tempList.size());
				
				// cuisine_id is turned into a string and compared, ignoring case, with the extra
				// of the same name.
				for(ShopLocation shop : tempList)
					if((new StringBuilder(String.valueOf(shop.cuisine_id)).toString())
							.equalsIgnoreCase(bundle.getString("cuisine_id")))
						selectedShopList.add(shop);
				
				// Only the filtering source is emptied; the matching shops are still held by
				// selectedShopList.
				tempList.clear();

				// Needs at least one matching shop: with none, get(0) throws
				// IndexOutOfBoundsException.
				textview_selected_shop_title.setText(selectedShopList.get(0).name_cht);
			}
			setupMap(selectedShopList);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The null check in setUpdateMyLocationIconThread starts at most one thread at a time.
		setUpdateMyLocationIconThread();
	}

	@Override
	protected void onPause() {
		// Stops the polling thread; the next onResume starts a new one.
		updateMyLocationIconThread.interrupt();
		updateMyLocationIconThread = null;
		super.onPause();
	}
	
	private void setupMap(final ArrayList<ShopLocation> selectedShopList) {
		map_selected_shop.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		map_selected_shop.setMyLocationEnabled(true);
		map_selected_shop.setIndoorEnabled(true);
		
		final ArrayList<Marker> markerList = new ArrayList<Marker>();
		
		for(int i = 0; i < selectedShopList.size(); i++)
		{
			LatLng markerLatlng = new LatLng(selectedShopList.get(i).latitude, selectedShopList.get(i).longitude);
			// The marker title is the shop name, or the English name when the shop name is empty.
			Marker marker = map_selected_shop.addMarker(new MarkerOptions()
													.position(markerLatlng)
													.title(selectedShopList.get(i).shop_name.length() > 0 ? selectedShopList.get(i).shop_name : selectedShopList.get(i).shop_name_eng)
													.icon(BitmapDescriptorFactory.fromResource(R.drawable.foodchain_map_icon))
													.snippet(selectedShopList.get(i).shop_address));
			
			markerList.add(marker);
			MarkerShopID tempID = new MarkerShopID(marker.getId(), selectedShopList.get(i));
			markerShopID.add(tempID);
		}
		
		map_selected_shop.setOnInfoWindowClickListener(this);
		
		if(markerList.size() > 0)
		{
			// After 300 ms the camera animates to frame the markers: with two or more it fits
			// their bounds with padding, and with one it zooms to level 15 on it.
			handlerUI.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					LatLngBounds.Builder builder = new LatLngBounds.Builder();
				    for (Marker marker : markerList) {
				        builder.include(marker.getPosition());
				    }
				    
				    LatLngBounds bounds = builder.build();
				    
				    if(markerList.size() > 1)
				    {
					    int padding = (int) getResources().getDimension(R.dimen.map_auto_zoom_padding);
					    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
					    
					    map_selected_shop.animateCamera(cu);
				    }
				    else
				    {
				    	CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(markerList.get(0).getPosition(), 15);
				    	map_selected_shop.animateCamera(cu);
				    }
				}
			}, 300);
			
		}
		
		// These run right away, before the delayed animation, so the map first sits at zoom 14 on
		// the default position and then moves to the shops.
		map_selected_shop.moveCamera(CameraUpdateFactory.zoomTo(14)); 
		map_selected_shop.moveCamera(CameraUpdateFactory.newLatLng(AppManager.defaultLatLng));
	}

	@Override
	protected void findViewByID() {
		setContentView(R.layout.activity_selected_shop_map);
		
		textview_selected_shop_title = (TextView) findViewById(R.id.textview_selected_shop_title);
		button_selected_shop_navigation = (Button) findViewById(R.id.button_selected_shop_navigation);
		map_selected_shop = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map_selected_shop)).getMap();
		
		button_selected_shop_navigation.setOnClickListener(this);
	}

	
	@Override
	public void onInfoWindowClick(Marker marker)
	{
		// In single-shop mode a tap just closes the map; other modes open the tapped shop's
		// details.
		Bundle bundle = getIntent().getExtras();
		
		if(bundle != null)
			if(bundle.getString("mode").equals("shop"))
			{
				finish();
				return;
			}
		
		int i = 0;
		// Linear scan that stops at the first entry whose marker id equals the tapped marker's id.
		while( i < markerShopID.size() && !marker.getId().equals(markerShopID.get(i).markerId)) 
		{
			i++;
		}
		
		ShopLocation shopLocation = markerShopID.get(i).shop;
		
		Intent intent = new Intent(this, ShopDetailPre.class);
		bundle = new Bundle();
		bundle.putString("id", shopLocation.shop_location_id);
		// The shop's own isNearby flag is forwarded, so the details screen knows which list the
		// shop came from.
		bundle.putBoolean("nearby", shopLocation.isNearby);
		bundle.putString("drawable", "type");
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	private void setUpdateMyLocationIconThread()
	{
		if(updateMyLocationIconThread == null)
		{
			updateMyLocationIconThread = new Thread() {
				@Override
				public void run() {
					try {

						// Runs until interrupted; an interrupt during sleep throws
						// InterruptedException, which ends run through the catch.
						while(!updateMyLocationIconThread.isInterrupted())
						{
							if(handlerUI != null)
							{
								// Map calls go through handlerUI because a GoogleMap must be used
								// on the main thread.
								handlerUI.post(new Runnable() {
									@Override
									public void run() {
										// update the marker and the location of user in the map
										if(map_selected_shop.getMyLocation() != null)
										{
											myLocation = new LatLng(map_selected_shop.getMyLocation().getLatitude(), map_selected_shop.getMyLocation().getLongitude());
											// The old marker is removed first, so only one user
											// icon is on the map at a time.
											if(marker != null)
												marker.remove();
											
											marker = map_selected_shop.addMarker(new MarkerOptions()
											.position(myLocation)
											.icon(BitmapDescriptorFactory.fromResource(R.drawable.human_icon)));
										}
									} 
								});
							}
							
							// Polls every second until the first user marker is drawn, then every
							// ten seconds.
							int beforeLoaded = 1000;
							int afterLoaded = 10000;
							
							sleep(marker != null ? afterLoaded : beforeLoaded);
						}		
					} catch (final InterruptedException e) {
						Log.e("InterruptedException", e.getMessage() == null ? "InterruptedException" : e.getMessage());
					}
				}
			};
			updateMyLocationIconThread.start();
		}
	}
	
	/**
	 * Ties a map marker's id to the shop it was drawn for, so an info window click can find that
	 * shop.
	 */
	private class MarkerShopID
	{
		public String markerId;
		public ShopLocation shop;
		
		public MarkerShopID(final String markerId, ShopLocation shop)
		{
			this.markerId = markerId;
			this.shop = shop;
		}
	}

	@Override
	public void onClick(View arg0) {
		// Directions are only offered in single-shop mode; in other modes the click does nothing.
		Bundle bundle = getIntent().getExtras();
		
		if(bundle != null)
			if(bundle.getString("mode").equals("shop"))
			{
				// myLocation is null until the first location fix is drawn, so the user is asked
				// to wait for GPS instead.
				if(myLocation != null)
				{
				    // Builds a maps URL with the user's latitude and longitude as the start and
				    // the shop's as the destination, then hands it to whatever app handles
				    // ACTION_VIEW.
				    Intent navigation = new Intent(Intent.ACTION_VIEW, 
				    		Uri.parse("http://maps.google.com/maps?"
				    		+ "saddr=" + myLocation.latitude
				    		+ "," + myLocation.longitude 
				    		+ "&daddr=" + selectedShopList.get(0).latitude 
				    		+ "," + selectedShopList.get(0).longitude));
				    startActivity(navigation);
				}
				else
				    setToast(getString(R.string.please_wait_for_GPS), false);

			}
	}
}
