/* Stand-in for Google Maps (Play services), which is not served here: just the members the app calls. */
package com.google.android.gms.maps.model;

public final class Marker {
	private final MarkerOptions options;

	public Marker(MarkerOptions options) {
		this.options = options;
	}

	public LatLng getPosition() {
		return options.position;
	}

	public String getTitle() {
		return options.title;
	}

	/**
	 * The real Marker has no getIcon.
	 */
	public BitmapDescriptor getIcon() {
		return options.icon;
	}
}
