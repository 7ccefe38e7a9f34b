/*
 * Copies each location update into two static fields that any code can read as the last known
 * position; the provider and status callbacks do nothing.
 */
package com.norbelor.dmoshop.customview;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.norbelor.dmoshop.utility.Utility;

public class MyLocationListener implements LocationListener {

	/**
	 * Static and shared by every instance; both read 0.0 until the first update arrives.
	 */
	public static double longitude, latitude;
	private static final String TAG = MyLocationListener.class.getSimpleName();

	@Override
	public void onLocationChanged(Location loc) {

		Utility.log(TAG, "Location changed : Lat: " + loc.getLatitude()
				+ " Lng: " + loc.getLongitude());
		longitude = loc.getLongitude();
		Utility.log(TAG, "" + longitude);
		latitude = loc.getLatitude();
		Utility.log(TAG, "" + latitude);

	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
