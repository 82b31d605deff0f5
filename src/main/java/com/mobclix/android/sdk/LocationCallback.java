package com.mobclix.android.sdk;

import android.location.Location;

/**
 * Abstract callback invoked when a location is found.
 *
 */
public abstract class LocationCallback {
	public abstract void onLocation(Location loc);
}
