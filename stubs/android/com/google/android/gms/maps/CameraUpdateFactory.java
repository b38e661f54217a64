/* Stand-in for Google Play services Maps (no registry serves it): the camera moves the app asks for. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
	public static CameraUpdate zoomTo(final float zoom) {
		return new CameraUpdate() {
			CameraPosition apply(CameraPosition current) {
				return new CameraPosition(current.target, zoom);
			}
		};
	}

	public static CameraUpdate newLatLng(final LatLng target) {
		return new CameraUpdate() {
			CameraPosition apply(CameraPosition current) {
				return new CameraPosition(target, current.zoom);
			}
		};
	}

	public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
		final CameraPosition position = new CameraPosition(target, zoom);
		return new CameraUpdate() {
			CameraPosition apply(CameraPosition current) {
				return position;
			}
		};
	}

	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, int padding) {
		// Centres on the box but keeps the current zoom and ignores padding; the library zooms so
		// the box fits.
		return newLatLng(bounds.getCenter());
	}
}
