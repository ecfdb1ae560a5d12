/* Stand-in for Google Maps (Play services), which is not served here: just the members the app calls. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/** A change of the camera: a new target, a new zoom, or both (null / NaN keep the old one). */
public final class CameraUpdate {
	private final LatLng target;
	private final float zoom, tilt, bearing;

	CameraUpdate(LatLng target, float zoom, float tilt, float bearing) {
		this.target = target;
		this.zoom = zoom;
		this.tilt = tilt;
		this.bearing = bearing;
	}

	CameraPosition apply(CameraPosition from) {
		return new CameraPosition(target != null ? target : from.target,
				Float.isNaN(zoom) ? from.zoom : zoom,
				Float.isNaN(tilt) ? from.tilt : tilt,
				Float.isNaN(bearing) ? from.bearing : bearing);
	}
}
