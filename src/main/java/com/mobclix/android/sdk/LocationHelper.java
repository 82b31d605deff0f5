/*
 * Listens for location fixes from the GPS and network providers and arms a 20-second timer that
 * runs a LocationTimerTask. A non-null timeoutTimer marks a running session: startLocationUpdates
 * returns true at once while it is set. stopLocationUpdates cancels the timer, nulls it and
 * removes both listeners, so a new start only takes effect after a stop.
 */
package com.mobclix.android.sdk;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.List;
import java.util.Timer;

final class LocationHelper {
	LocationManager locationManager;
	boolean gpsEnabled = false;
	boolean networkEnabled = false;
	LocationListener gpsListener;
	LocationListener networkListener;
	Timer timeoutTimer;
	LocationCallback callback;
	LocationHelper() {
		gpsListener = new GpsLocationListener(this);
		networkListener = new NetworkLocationListener(this);
	}
	/*
	 * Start location services
	 */
	public final boolean startLocationUpdates(Context context, LocationCallback callback) {
		// A repeated start keeps the first callback, because this return comes before the new one
		// is stored.
		if (timeoutTimer != null) {//already running
			return true; 
		}
		try {
			this.callback = callback;
			if (locationManager == null) {
				locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			}
			// Without a location service the method returns false before any provider check.
			if (locationManager == null) {
    			return false;
    		}
        	
    		// A provider counts only if the manager lists it and it is enabled. If this block
    		// throws, the flags keep whatever values they held before.
    		if (LocationHelper.this.isProviderAvailable(LocationManager.GPS_PROVIDER)) {
    			gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    		} else {
    			gpsEnabled = false;
    		}
    		if (LocationHelper.this.isProviderAvailable(LocationManager.NETWORK_PROVIDER)) {
    			networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    		} else {
    			networkEnabled = false;
    		}
		} catch (Exception e) {}
		
		if(!gpsEnabled && !networkEnabled) {
			return false;
		}
			try {
		    // Register the listeners with the Location Manager to receive location updates
		    if (gpsEnabled) {
		    	// A minimum time and distance of 0 ask for every update the provider delivers.
		    	locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener);
		    }
		    if (networkEnabled) {
		    	locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkListener);
	    	}
		    timeoutTimer = new Timer();
			// The task fires once, after 20000 ms; start returns false if any registration or the
			// timer setup throws.
			timeoutTimer.schedule(new LocationTimerTask(this), 20000);
		} catch (Exception e) {
	    	return false;
	    }
		return true;
	}

	/*
	 * Stop location services
	 */
	public final void stopLocationUpdates() {
		try {
			if (timeoutTimer != null) {
				timeoutTimer.cancel();
				timeoutTimer.purge();
				timeoutTimer = null;
			}
			if (locationManager != null) {
				if (gpsListener != null) {
					locationManager.removeUpdates(gpsListener);
				}
				if (networkListener != null) {
					locationManager.removeUpdates(networkListener);
				}
		    }
		} catch (Exception e) {}
	}
	
	private boolean isProviderAvailable(String providerName) {
  		try {
            List<String> providers;
            try {
            	// Throwable is caught here so that any error from getAllProviders, including one
            	// that is not an Exception, counts as not available.
            	providers = this.locationManager.getAllProviders();
            } catch (Throwable t) {
            	return false;
            }
    		for (int i=0; i<providers.size(); i++) {
    			if (providerName.equals(providers.get(i))) {
    				return true;
    			}
    		}
            return false;
  		} catch (Exception e) {
  			return false;
  		}
  	}
  	
}
