/*
 * Stand-in for the ad network SDK, which cannot be had here: no ad network exists, so the SDK
 * answers "no ad" through its own PollHandler and listeners and the app hides its ad strip. It
 * does no network I/O.
 */
package com.mobclix.android.sdk;

import android.app.Activity;

/** Static front of the AdManager: start and stop. */
public final class Mobclix {
    private Mobclix() {
    }

    public static void start(Activity activity) {
        AdManager.get(activity.getApplicationContext());
    }

    public static void stop() {
        if (AdManager.controller != null) {
            AdManager.controller.stop();
        }
    }
}
