/* Stand-in for Google Play services Maps (no registry serves it): makes marker icons from resources. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
