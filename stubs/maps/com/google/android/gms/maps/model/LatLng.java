/* Stand-in for Google Maps (Play services), which is not served here: just the members the app calls. */
package com.google.android.gms.maps.model;

public final class LatLng {
	public final double latitude, longitude;

	/**
	 * Unlike the real LatLng, no clamping or wrapping.
	 */
	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
