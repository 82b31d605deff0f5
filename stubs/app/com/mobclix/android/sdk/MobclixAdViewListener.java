/*
 * Stand-in for the ad network SDK, which cannot be had here: no ad network exists, so the SDK
 * answers "no ad" through its own PollHandler and listeners and the app hides its ad strip. It
 * does no network I/O.
 */
package com.mobclix.android.sdk;

/** The app's banner listener, heard through the SDK's LoadListener calls. */
public interface MobclixAdViewListener extends LoadListener {
    void onSuccessfulLoad(MobclixAdView view);

    void onFailedLoad(MobclixAdView view, int errorCode);

    default void onLoad(AdLoader loader) {
        onSuccessfulLoad(loader);
    }

    default void onLoadFailed(AdLoader loader, int errorCode) {
        onFailedLoad(loader, errorCode);
    }
}
