/*
 * Runs one GPS fix search for the messaging screen. startSearch either prompts to enable GPS or
 * opens a cancelable progress dialog, requests updates and starts timeoutTimer. onLocationChanged
 * keeps the latest accepted fix and ends the search once one is accurate enough. stopSearch
 * unregisters, dismisses the dialog and either attaches the fix to the activity's draft or shows a
 * toast. The searching flag, bestLocation and activity.progressDialog are shared across these
 * callbacks.
 */
package com.belrevik.igotchat.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.Toast;

import com.belrevik.android.LocationUtils;
import com.belrevik.android.Logger;
import com.belrevik.android.view.DialogUtils;
import com.belrevik.igotchat.R;
import com.belrevik.igotchat.core.App;
import com.belrevik.igotchat.message.LocationAttachment;

import java.lang.ref.WeakReference;

final class GpsLocationListener implements DialogInterface.OnCancelListener, LocationListener {

	private MessagingActivity activity;
	private CountDownTimer timeoutTimer;
	private LocationManager locationManager;
	private Location bestLocation;
	private long startTime;
	private boolean searching;
	/**
	 * The context is held weakly; once it is collected, startSearch and onProviderDisabled do
	 * nothing.
	 */
	private WeakReference contextRef;

	public GpsLocationListener(final MessagingActivity activity_,
			final Context context) {
		activity = activity_;
		startTime = 0;
		bestLocation = null;
		searching = false;
		timeoutTimer = new TimeoutTimer(this);
		contextRef = new WeakReference(context);
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * True for a fix stamped less than 3000 ms after startTime. With startTime 10,000, a fix at
	 * 12,999 counts as recent and is ignored, while one at 13,000 is used.
	 */
	private final boolean isRecentFix(final long timestamp) {
		return (timestamp < (startTime + 3000L));
	}

	/**
	 * Clears the timer, manager and fix; the other methods use these fields, so no search may
	 * start or stop after this.
	 */
	public final void release() {
		timeoutTimer = null;
		locationManager = null;
		bestLocation = null;
	}

	public final boolean isSearching() {
		return searching;
	}

	/**
	 * The text changes only while searching and while a dialog exists. Formatting or dialog errors
	 * are logged, not thrown.
	 */
	private void setProgressMessage(final String formatString,
			final Object... args) {
		try {
			if (searching) {
				if (activity.progressDialog != null) {
					final String message = String.format(formatString, args);
					activity.progressDialog.setMessage(message);
				}
			}
		}
		catch (final Exception ex) {
			Logger.error(ex);
		}
	}

	public final void startSearch() {
		LocationProvider locationProvider = locationManager
				.getProvider(LocationManager.GPS_PROVIDER);
		final Context context = (Context) contextRef.get();
		if (context != null) {

			// A device with no GPS provider and a disabled provider both get the same prompt.
			if (locationProvider == null
					|| !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				DialogUtils.showDialog(context, "GPS", "GPS is disabled.  Would you like to enable it now?",
						R.string.button_ok, new LocationSettingsListener(this, context));
			}
			else {
				// Clearing the fix first keeps one from an earlier search from being attached.
				bestLocation = null;
				// The dialog is indeterminate and cancelable, with this object as its cancel
				// listener, so backing out of it runs onCancel.
				activity.progressDialog = ProgressDialog.show(context, "GPS",
						"Starting ...", true, true, this);
				LocationUtils.getLocationManager(context)
						.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0F, this);
				// startTime is set here, after updates are requested, and isRecentFix measures
				// from this moment.
				startTime = System.currentTimeMillis();
				timeoutTimer.start();
				searching = true;
			}
		}

	}

	public final void stopSearch(final boolean cancelled) {
		// Updates are removed even when no search is running. The rest runs at most once per
		// search, because searching is cleared before the dialog and fix are handled.
		locationManager.removeUpdates(this);
		if (searching) {
			timeoutTimer.cancel();
			searching = false;

			if (activity.progressDialog != null
					&& activity.progressDialog.isShowing()) {
				activity.progressDialog.dismiss();
				activity.progressDialog = null;
			}

			// A usable fix becomes the draft's attachment and its icon is loaded onto
			// pickContentButton. An accuracy of 8.6 is shown as "within 9 meters".
			if (bestLocation != null && !isRecentFix(bestLocation.getTime())) {

				// attach the location to the message being composed
				final LocationAttachment attachment = new LocationAttachment(
						bestLocation);
				activity.draft.setAttachment(attachment);
				App.imageLoader
						.loadSized(attachment.getUri(), 0,
								attachment.getIconRes(),
								activity.pickContentButton);

				// show message and location
				final String message = String.format(
						"Using coordinates accurate within %1.0f meters",
						bestLocation.getAccuracy());
				Toast.makeText(App.instance, message,
						Toast.LENGTH_LONG).show();
			}
			else if (!cancelled) {
				Toast.makeText(App.instance,
						"Unable to retrieve location within the time limit.",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Each accepted fix replaces the previous one, even a less accurate one. The search stops as
	 * soon as accuracy falls below 11 m: 10.5 stops it, while 11.0 keeps it waiting.
	 */
	public final void onLocationChanged(final Location location) {
		if (!isRecentFix(location.getTime())) {
			bestLocation = location;
			final float accuracy = bestLocation.getAccuracy();
			setProgressMessage("within %1.0fm ...", accuracy);
			if (accuracy < 11.0F) {
				stopSearch(false);
			}
		}
	}

	public final void onProviderDisabled(final String provider) {
		Context context = (Context) contextRef.get();
		if (context != null) {
			Toast.makeText(context, "GPS Provider has been disabled",
					Toast.LENGTH_LONG).show();
			// Stopping with cancelled false means a fix already held is still attached.
			stopSearch(false);
		}
	}

	public final void onProviderEnabled(final String provider) {
		Logger.warn("GPSProvider has been enabled (Should never happen)");
	}

	public final void onStatusChanged(final String provider, final int status,
			final Bundle extras) {
		switch (status) {
		// Only OUT_OF_SERVICE ends the search; the other two states just change the dialog text.
		case LocationProvider.OUT_OF_SERVICE:
			Toast.makeText(App.instance, "GPS is unavailable.",
					Toast.LENGTH_LONG).show();
			stopSearch(false);
			break;
		case LocationProvider.TEMPORARILY_UNAVAILABLE:
			setProgressMessage("GPS is temporarily unavailable ...");
			break;
		case LocationProvider.AVAILABLE:
			Logger.warn("Provider is now Available");
			setProgressMessage("GPS Available ...");
			break;
		}
	}

	public final void onCancel(final DialogInterface dialog) {
		// The fix is cleared before stopSearch(true), so a cancel never attaches a location and
		// never shows the timeout toast.
		bestLocation = null;
		stopSearch(true);
	}

}
