package com.belrevik.igotchat.core;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belrevik.android.util.DisplayUtils;
import com.belrevik.igotchat.R;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;
import com.mobclix.android.sdk.be;
import com.mobclix.android.sdk.bi;

public final class AdHelper {

    private static final AdLoadListener listener = new AdLoadListener();

    /**
     * Returns null when ads are off or setup failed. Exceptions are reported, not thrown, so the
     * caller continues without an ad.
     */
    public static bi initAd(final Activity activity) {
        bi ad = null;

        try {
            if(App.isEnabled()) {
                ad = addBannerView(activity);
                be.a(activity);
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

    /**
     * Shows the layout at once. AdLoadListener hides it again if the load fails.
     */
    private static bi addBannerView(final Activity activity) {
        ViewGroup adLayout = (ViewGroup)activity.findViewById(R.id.adlayout);

        bi adView = new MobclixMMABannerXLAdView(activity);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtils.dp(320), DisplayUtils.dp(50));
        params.gravity = Gravity.CENTER;

        adLayout.addView(adView, params);
        adView.a(listener);

        adLayout.setVisibility(View.VISIBLE);

        return adView;
    }



    /**
     * Creates the banner if it is missing. When ads are off, it hides the layout and calls a() on
     * an existing view but keeps it, so callers must store the returned value.
     */
    public static bi refreshAd(Activity activity, bi ad) {
        if(App.isEnabled()) {
            if (ad == null) {
                ad = addBannerView(activity);
            }
            else {
                ad.b();
            }
        }
        else {
            activity.findViewById(R.id.adlayout).setVisibility(View.GONE);

            if(ad !=null) {
                ad.a();
            }
        }

        return ad;
    }

    public static void pauseAd(final bi ad) {
        if(ad != null) {
            ad.a();
        }
    }

    public static void destroyAd(final bi ad) {
        if(ad != null) {
            // Calls a(), as pauseAd does, before d() and be.q().
            ad.a();
            ad.d();
            be.q();
        }
    }

}
