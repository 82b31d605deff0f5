/*
 * Callback that stores a found location on AdManager as latitude and longitude text.
 */
package com.mobclix.android.sdk;

import android.location.Location;

/**
 * Location callback that stores lat/lon on the AdManager.
 *
 */
final class LatLonListener extends LocationCallback {
	
	private AdManager adManager;
	
	LatLonListener(AdManager a) {
		super();
		adManager = a;
	}
	
	/** {@inheritDoc} */
	@Override
	public final void onLocation(Location loc) {
		try {
			// Double.toString gives text such as 37.5; a null location throws, and the error is
			// ignored, leaving the earlier values in place.
			adManager.latitude = Double.toString(loc.getLatitude());
			adManager.longitude = Double.toString(loc.getLongitude());
		} catch (Exception e) {}
	}
}
