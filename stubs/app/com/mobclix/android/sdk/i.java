/*
 * Stand-in for the ad network SDK, which cannot be had here: no ad network exists, so the SDK
 * answers "no ad" through its own PollHandler and listeners and the app hides its ad strip. It
 * does no network I/O.
 */
package com.mobclix.android.sdk;

/** The app's banner listener, heard through the SDK's LoadListener calls. */
public interface i extends LoadListener {
    void a(bi view);

    void a(bi view, int errorCode);

    default void onLoad(AdLoader loader) {
        a(loader);
    }

    default void onLoadFailed(AdLoader loader, int errorCode) {
        a(loader, errorCode);
    }
}
