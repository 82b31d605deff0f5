package com.belrevik.igotchat.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Receives notification from AlertDialog when user clicks to enable location settings.
 */
final class MissingGpsSettingsListener implements DialogInterface.OnClickListener {
    private GpsLocationListener host;
    private final Context context;

    MissingGpsSettingsListener(GpsLocationListener host, Context context) {
        this.host = host;
        this.context = context;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // The same handling as LocationSettingsListener: only the positive button opens the
        // location settings screen.
        if (which == DialogInterface.BUTTON1) {
            context.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
        }
    }
}
