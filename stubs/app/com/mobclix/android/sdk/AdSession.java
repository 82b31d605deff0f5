/*
 * Stand-in for the ad network SDK, which cannot be had here: no ad network exists, so the SDK
 * answers "no ad" through its own PollHandler and listeners and the app hides its ad strip. It
 * does no network I/O.
 */
package com.mobclix.android.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** One loader's request state (and the browser screen's video state). */
final class AdSession {
    Context context;
    String adSpaceId = "";
    AdManager manager;
    MobclixBrowserActivity activity;
    MobclixBrowserActivity parent;
    ImageView imageView;
    List<Bitmap> bitmaps = new ArrayList<Bitmap>();
    boolean prepared;
    View placeholder;
    VideoView player;

    AdSession(AdLoader loader) {
        this.context = loader.context;
        this.manager = loader.manager;
    }

    String getBaseUrl() {
        return "";
    }

    String getAppId() {
        return manager.getAppId();
    }

    String getVersion() {
        return "";
    }

    String getUuid() {
        return "";
    }

    String getAndroidId() {
        return manager.getDeviceId();
    }

    String getCarrier() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm == null ? null : tm.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    String getLocation() {
        return manager.latitude == null || manager.longitude == null ? "null" : manager.latitude + "," + manager.longitude;
    }

    String getLocale() {
        return Locale.getDefault().toString();
    }

    String getSdkVersion() {
        return Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
    }

    String getUserAgent() {
        return manager.getUserAgent();
    }
}
