/* Stand-in for Google Play services Maps (no registry serves it): a marker icon, kept as its resource id. */
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
	public final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
