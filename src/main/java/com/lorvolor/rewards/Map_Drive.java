package com.lorvolor.rewards;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Driving directions from the user's position to a store (extras lat and lon), handed to the
 * device's maps app.
 */
public class Map_Drive extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GPSTracker gpsTracker = new GPSTracker(this);
		if (gpsTracker.canGetLocation()) {
			// The extras are joined as text, for example saddr=lat,lon&daddr=<lat>,<lon>. A
			// missing extra appears as "null".
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr="
					+ gpsTracker.latitude + "," + gpsTracker.longitude + "&daddr="
					+ getIntent().getStringExtra("lat") + "," + getIntent().getStringExtra("lon"))));
			// Finishing after the hand-off means Back from the maps app does not land on this
			// blank screen.
			finish();
		} else {
			// Without a fix this screen is not finished and stays under the alert.
			gpsTracker.showSettingsAlert();
		}
	}
}
