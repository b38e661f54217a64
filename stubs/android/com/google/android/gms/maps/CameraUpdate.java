/* Stand-in for Google Play services Maps (no registry serves it): a camera move, applied to the current position. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {
	abstract CameraPosition apply(CameraPosition current);
}
