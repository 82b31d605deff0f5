/*
 * Stand-in for the ad network SDK, which cannot be had here: no ad network exists, so the SDK
 * answers "no ad" through its own PollHandler and listeners and the app hides its ad strip. It
 * does no network I/O.
 */
package com.mobclix.android.sdk;

import android.app.Activity;

/** The app's 300x50 banner. */
public class MobclixMMABannerXLAdView extends AdLoader {
    public MobclixMMABannerXLAdView(Activity activity) {
        super(activity, "300x50");
    }
}
