/*
 * Stand-in for Google Play services Maps' GoogleMap (a map renderer, not rebuilt): it draws nothing but keeps
 * the markers, circles, camera and listeners the app sets, and gives the device's last known location.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final SupportMapFragment fragment;
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<CircleOptions> circles = new ArrayList<CircleOptions>();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
	private int markerCount = 0;
	private boolean myLocationEnabled;
	private OnInfoWindowClickListener infoWindowClickListener;
	private OnCameraChangeListener cameraChangeListener;
	private OnMarkerClickListener markerClickListener;

	GoogleMap(SupportMapFragment fragment) {
		this.fragment = fragment;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker("m" + (markerCount++), options, markers);
		markers.add(marker);
		return marker;
	}

	/**
	 * Returns nothing, where the library returns the Circle it adds.
	 */
	public void addCircle(CircleOptions options) {
		circles.add(options);
	}

	public void clear() {
		markers.clear();
		circles.clear();
	}

	/** The markers on the map, for the host that shows it. */
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	/** A tap on a marker's info window, as the host reports it. */
	public void clickInfoWindow(Marker marker) {
		if (markerClickListener != null) {
			// Also fires the marker-click listener, which the library fires only for a tap on the
			// marker itself.
			markerClickListener.onMarkerClick(marker);
		}
		if (infoWindowClickListener != null) {
			infoWindowClickListener.onInfoWindowClick(marker);
		}
	}

	public Location getMyLocation() {
		if (!myLocationEnabled || fragment.getActivity() == null) {
			return null;
		}
		LocationManager manager = (LocationManager) fragment.getActivity().getSystemService(Context.LOCATION_SERVICE);
		for (String provider : manager.getProviders(true)) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null) {
				return location;
			}
		}
		return null;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.apply(camera);
		if (cameraChangeListener != null) {
			cameraChangeListener.onCameraChange(camera);
		}
	}

	public void animateCamera(CameraUpdate update) {
		// Moves at once, where the library animates to the new position.
		moveCamera(update);
	}

	public void setMapType(int type) {
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setIndoorEnabled(boolean enabled) {
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}
}
