/*
 * Forwards the C2DM service's REGISTRATION broadcasts to C2dmRegistration.handleRegistration; it
 * ignores every other action.
 */
package com.belrevik.android.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives the C2DM service's REGISTRATION answers. */
public class C2dmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
            C2dmRegistration.handleRegistration(context, intent);
        }
    }
}
