/*
 * Handles a network-provider fix for LocationHelper: it stops the pending timeout timer, hands the
 * location to the helper's callback, then removes both this listener and the GPS listener so
 * neither provider keeps sending updates.
 */
package com.mobclix.android.sdk;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Listener for when the network provider has fixed a location.
 *
 */
final class NetworkLocationListener implements LocationListener {
	
	private LocationHelper locator;
	
	NetworkLocationListener(LocationHelper loc) {
		locator = loc;
	}
	
	/** {@inheritDoc} */
	@Override
	public final void onLocationChanged(Location location) {
		try {
			// The timer is cancelled before the callback runs and the field is nulled, so the
			// timeout no longer fires and later checks find no pending timer.
			if (locator.timeoutTimer != null) {
				locator.timeoutTimer.cancel();
				locator.timeoutTimer.purge();
				locator.timeoutTimer = null;
			}
			locator.callback.onLocation(location);
		} catch (Exception e) {}
		// Removal is in a separate try, so an exception from the callback does not stop both
		// listeners from being unregistered.
		try {
			locator.locationManager.removeUpdates(this);
			locator.locationManager.removeUpdates(locator.gpsListener);
		} catch (Exception e) {}
	}

	/** {@inheritDoc} */
	@Override
	public final void onProviderDisabled(String provider) {}

	/** {@inheritDoc} */
	@Override
	public final void onProviderEnabled(String provider) {}

	/** {@inheritDoc} */
	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras) {}
}
