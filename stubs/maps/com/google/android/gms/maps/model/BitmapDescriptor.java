/* Stand-in for Google Maps (Play services), which is not served here: just the members the app calls. */
package com.google.android.gms.maps.model;

/** A marker icon, kept as the drawable resource it was made from. */
public final class BitmapDescriptor {
	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	/**
	 * The real BitmapDescriptor has no getResourceId.
	 */
	public int getResourceId() {
		return resourceId;
	}
}
