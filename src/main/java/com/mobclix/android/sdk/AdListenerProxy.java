/*
 * Acts as the dynamic-proxy target for the ad network's listener interface, which is loaded by
 * reflection. Each callback first removes the network view from the host. onReceiveAd then adds
 * the view to the creative, makes it visible and signals a load; any other callback reports
 * failure with the creative's parameter string.
 */
package com.mobclix.android.sdk;

import android.view.View;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public final class AdListenerProxy implements InvocationHandler {
    private AdMobCreative owner;
    public AdListenerProxy(AdMobCreative owner) {
        this.owner = owner;
    }
    
    @Override
    public final Object invoke(Object proxy, Method method, Object[] args) {
        this.owner.adView.hostView.removeView(this.owner.admobView);
        if (method.getName().equals("onReceiveAd")) {
            this.owner.addView(this.owner.admobView);
            this.owner.admobView.setVisibility(View.VISIBLE);
            this.owner.getAdView().loadHandler.sendEmptyMessage(0);
        } else {
            // Null parameters are replaced with an empty string, so onAdFailed never gets null.
            if (this.owner.params == null) {
                this.owner.params = "";
            }
            this.owner.adView.hostView.onAdFailed(this.owner.params);
        }
        return null;
    }
}
