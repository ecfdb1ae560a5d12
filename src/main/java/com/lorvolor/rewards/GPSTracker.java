/*
 * Reads a position once, in the constructor, trying the network provider first and then GPS. The
 * first enabled provider that has a last known fix fills latitude and longitude and sets
 * canGetLocation. Nothing is tracked afterwards. Callers check canGetLocation before using the
 * coordinates and otherwise may call showSettingsAlert, as Map_Drive does.
 */
package com.lorvolor.rewards;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

/** The user's position, read once from the network or GPS provider when it is made. */
public class GPSTracker {

	private final Context mContext;
	private boolean canGetLocation = false;
	/**
	 * Meaningful only when canGetLocation() returns true; otherwise both stay at their default of
	 * 0.0.
	 */
	public double latitude, longitude;

	public GPSTracker(Context context) {
		this.mContext = context;
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] { LocationManager.NETWORK_PROVIDER,
				LocationManager.GPS_PROVIDER }) {
			// A SecurityException, raised when location permission is not granted, is logged and
			// the next provider is tried.
			try {
				Location location = locationManager.isProviderEnabled(provider)
						? locationManager.getLastKnownLocation(provider) : null;
				if (location != null) {
					latitude = location.getLatitude();
					longitude = location.getLongitude();
					canGetLocation = true;
					// Returning on the first fix means a network position is used even when a GPS
					// fix exists.
					return;
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean canGetLocation() {
		return canGetLocation;
	}

	/** Offers the location settings when no position could be read. */
	public void showSettingsAlert() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
		alertDialog.setTitle("GPS settings");
		alertDialog.setMessage("Location is not enabled. Do you want to go to the settings menu?");
		alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		});
		alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alertDialog.show();
	}
}
