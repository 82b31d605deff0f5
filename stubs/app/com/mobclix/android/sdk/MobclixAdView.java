/*
 * Stand-in for the ad network SDK, which cannot be had here: no ad network exists, so the SDK
 * answers "no ad" through its own PollHandler and listeners and the app hides its ad strip. It
 * does no network I/O.
 */
package com.mobclix.android.sdk;

import android.content.Context;
import android.widget.RelativeLayout;

/** The banner view the app holds. */
public abstract class MobclixAdView extends RelativeLayout {
    public MobclixAdView(Context context) {
        super(context);
    }

    /** Adds a load listener. */
    public abstract void addListener(MobclixAdViewListener listener);

    /** Pauses loading. */
    public abstract void pause();

    /** Resumes loading. */
    public abstract void resume();

    /** Destroys the loader; the view stays attached. */
    public abstract void destroy();
}
