/* Stand-in for Google Play services common (no registry serves it): its result codes. */
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
}
