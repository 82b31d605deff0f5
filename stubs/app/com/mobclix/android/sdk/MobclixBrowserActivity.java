/*
 * Stand-in for the ad network SDK, which cannot be had here: no ad network exists, so the SDK
 * answers "no ad" through its own PollHandler and listeners and the app hides its ad strip. It
 * does no network I/O.
 */
package com.mobclix.android.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

/** The in-ad browser screen. */
public class MobclixBrowserActivity extends Activity {
    String logTag = "MobclixBrowserActivity";
    Handler handler;
    Handler updateHandler;
    Handler loadHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        updateHandler = new Handler();
        loadHandler = new Handler();
        String type = getIntent().getStringExtra(getPackageName() + ".type");
        if ("browser".equals(type)) {
            requestWindowFeature(Window.FEATURE_PROGRESS);
            setContentView(new BrowserView(this, this, getIntent().getStringExtra(getPackageName() + ".data")));
        } else {
            finish();
        }
    }

    int dpToPix(int dp) {
        return toPixels(this, dp);
    }

    static int toPixels(MobclixBrowserActivity activity, int dp) {
        return Math.round(dp * activity.getResources().getDisplayMetrics().density);
    }

    int scale(int dp) {
        return toPixels(this, dp);
    }

    void onHandlerMessage() {
    }
}
