/* Stand-in for Google Play services Maps (no registry serves it): a marker that the map keeps until it is removed. */
package com.google.android.gms.maps.model;

import java.util.List;

public class Marker {
	private final String id;
	private final MarkerOptions options;
	private final List<Marker> owner;

	public Marker(String id, MarkerOptions options, List<Marker> owner) {
		this.id = id;
		this.options = options;
		this.owner = owner;
	}

	public String getId() {
		return id;
	}

	public LatLng getPosition() {
		return options.position;
	}

	public String getTitle() {
		return options.title;
	}

	public void remove() {
		owner.remove(this);
	}
}
