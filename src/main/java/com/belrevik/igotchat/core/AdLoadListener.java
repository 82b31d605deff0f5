/*
 * Shows the banner's parent view when an ad loads and hides it when loading fails, logging the
 * error code.
 */
package com.belrevik.igotchat.core;

import android.view.View;

import com.belrevik.android.Logger;
import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;

public final class AdLoadListener implements MobclixAdViewListener {

    /**
     * Casts the parent to View, relying on AdHelper.addBannerView having added the banner to the
     * layout before attaching this listener.
     */
    @Override
    public void onSuccessfulLoad(MobclixAdView view) {
        ((View)view.getParent()).setVisibility(View.VISIBLE);
    }

    @Override
    public void onFailedLoad(MobclixAdView view, int code) {
        ((View)view.getParent()).setVisibility(View.GONE);
        Logger.warn("Ad load failed - %d", code);
    }
}
