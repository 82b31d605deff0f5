package com.mobclix.android.sdk;

import android.location.Location;
import android.location.LocationManager;

import java.util.TimerTask;

final class LocationTimerTask extends TimerTask {
	private LocationHelper tracker;

	LocationTimerTask(LocationHelper tracker) {
		super();
		this.tracker = tracker;
	}

	/* After a specific period of time stop looking for location and return the last known location */
	@Override
	public final void run() {
		try {
			// The session ends first: listeners are removed so no live fix comes after the fallback
			// result below, and the timer stops so a later start runs again.
			tracker.stopLocationUpdates();
		} catch (Exception e) {}
		
		try {
			// Just get the last known location from the most recently updated provider
			Location gpsLoc = null;
			if (tracker.gpsEnabled)
				gpsLoc = tracker.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			Location networkLoc = null;
			if (tracker.networkEnabled)
				networkLoc = tracker.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			// The fix with the newer timestamp wins, and ties go to the network fix; with neither
			// fix, the callback receives null.
			if (gpsLoc != null && networkLoc != null) {
				if (gpsLoc.getTime() > networkLoc.getTime())
					tracker.callback.onLocation(gpsLoc);
				else
					tracker.callback.onLocation(networkLoc);
			}
			else if (gpsLoc != null)
				tracker.callback.onLocation(gpsLoc);
			else if (networkLoc != null)
				tracker.callback.onLocation(networkLoc);
			else
				tracker.callback.onLocation(null);
		} catch (Exception e) {}
	}
}
