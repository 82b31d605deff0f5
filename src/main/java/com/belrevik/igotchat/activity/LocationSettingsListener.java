package com.belrevik.igotchat.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * Receives notification from AlertDialog when user clicks to enable location settings.
 */
final class LocationSettingsListener implements DialogInterface.OnClickListener {
    private GpsLocationListener host;
    private final Context context;

    LocationSettingsListener(GpsLocationListener host, Context context) {
        this.host = host;
        this.context = context;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // Only the positive button opens the system location settings screen; other buttons do
        // nothing.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    }
}
