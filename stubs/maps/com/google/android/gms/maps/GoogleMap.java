/* Stand-in for Google Maps (Play services), which is not served here: just the members the app calls. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/** Keeps its markers and camera so a run can read what the app put on the map; draws nothing. */
public class GoogleMap {
	private final List<Marker> markers = new ArrayList<Marker>();
	private CameraPosition camera = new CameraPosition(null, 0, 0, 0);

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.apply(camera);
	}

	/**
	 * Jumps at once, like moveCamera; the real one animates.
	 */
	public void animateCamera(CameraUpdate update) {
		camera = update.apply(camera);
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public List<Marker> getMarkers() {
		return markers;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}
}
