/*
 * Manages one Mobclix banner inside the activity's R.id.adlayout view group. initAd and refreshAd
 * create the banner only when App.areAdsEnabled() is true; otherwise they hide the layout. Callers
 * keep the returned view and pass it back, and every method treats null as "no banner". All
 * banners share one listener that shows or hides the layout depending on whether an ad loaded.
 * destroyAd pairs the Mobclix.start made in initAd with Mobclix.stop.
 */
package com.belrevik.igotchat.core;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belrevik.android.util.DisplayUtils;
import com.belrevik.igotchat.R;
import com.mobclix.android.sdk.Mobclix;
import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;

public final class AdHelper {

    /**
     * One shared listener serves every banner.
     */
    private static final AdLoadListener listener = new AdLoadListener();

    public static MobclixAdView initAd(final Activity activity) {
        MobclixAdView ad = null;

        try {
            // Ads are enabled when no user is loaded as well, because areAdsEnabled() returns true
            // then.
            if(App.areAdsEnabled()) {
                ad = addBannerView(activity);
                // Only this path starts the SDK; refreshAd adds banners without calling
                // Mobclix.start.
                Mobclix.start(activity);
            }
            else {
                activity.findViewById(R.id.adlayout).setVisibility(View.GONE);
            }
        }
        catch (Exception ex) {
            App.reportError(ex);
            ad = null;
        }

        return ad;
    }

    private static MobclixAdView addBannerView(final Activity activity) {
        // The layout must be a ViewGroup; the params below are LinearLayout params.
        ViewGroup adLayout = (ViewGroup)activity.findViewById(R.id.adlayout);

        MobclixAdView adView = new MobclixMMABannerXLAdView(activity);

        // A fixed 320x50 dp banner, converted to pixels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtils.dp(320), DisplayUtils.dp(50));
        params.gravity = Gravity.CENTER;

        adLayout.addView(adView, params);
        adView.addListener(listener);

        // Shown at once; the listener hides it again if the load fails.
        adLayout.setVisibility(View.VISIBLE);

        return adView;
    }



    /**
     * Creates the banner if it is missing. When ads are off, it hides the layout and calls pause() on
     * an existing view but keeps it, so callers must store the returned value.
     */
    public static MobclixAdView refreshAd(Activity activity, MobclixAdView ad) {
        if(App.areAdsEnabled()) {
            if (ad == null) {
                ad = addBannerView(activity);
            }
            else {
                // An existing banner is resumed rather than rebuilt, so the layout never gets a
                // second view.
                ad.resume();
            }
        }
        else {
            activity.findViewById(R.id.adlayout).setVisibility(View.GONE);

            if(ad !=null) {
                ad.pause();
            }
        }

        return ad;
    }

    public static void pauseAd(final MobclixAdView ad) {
        if(ad != null) {
            ad.pause();
        }
    }

    public static void destroyAd(final MobclixAdView ad) {
        if(ad != null) {
            // Calls pause(), as pauseAd does, before destroy() and Mobclix.stop().
            ad.pause();
            ad.destroy();
            // Called for every banner destroyed.
            Mobclix.stop();
        }
    }

}
