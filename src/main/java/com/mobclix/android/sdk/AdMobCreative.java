/*
 * Builds a creative around a third-party ad view that is created entirely by reflection. The
 * constructor turns the params object into a query-style string, maps the network name to a code,
 * and builds the view only for the default network. It then wires an AdListenerProxy and an
 * AdMobClickListener to the view and adds it, hidden, to the host.
 */
package com.mobclix.android.sdk;

import android.app.Activity;
import android.util.Log;
import android.widget.RelativeLayout;

import java.lang.reflect.Proxy;
import java.util.Iterator;

import org.json.JSONObject;

final class AdMobCreative extends AlignedLayout {
    final AdView owner;
    /**
     * Default value, so a creative with no network key still takes the reflection path.
     */
    private String network = "openadmob";
    String params = null;
    RelativeLayout admobView;
    
    AdMobCreative(AdView owner, JSONObject creative, AdView parent) {
        super(owner, parent);
        this.owner = owner;
        try {
            this.network = creative.getString("network");
        } catch (Exception e) {}
        try {
            // Each pair becomes "&key=value" with the values left unencoded. For example,
            // {a:1,b:x} gives "&a=1&b=x", in the iterator's key order. If params is missing,
            // this.params stays null.
            StringBuffer buff = new StringBuffer();
            JSONObject params = creative.getJSONObject("params");
            Iterator cur = params.keys();
            while (cur.hasNext()) {
                String key = cur.next().toString();
                String value = params.get(key).toString();
                buff.append("&").append(key).append("=").append(value);
            }
            this.params = buff.toString();
        } catch (Exception e) {}
        
        // "openadmob" maps to -750, "opengoogle" to -10100 and any other name to -1006. Only -750
        // leads to building a view.
        int adMobEvent = this.network.equals("openadmob")
            ? -750 
            : this.network.equals("opengoogle")
            ? -10100
            : -1006;
        // Listeners are walked but not notified.
        for (Object listener : owner.hostView.listeners) {}
        
        if (adMobEvent == -750) {
            Class admobAdViewClass = null;
            Class adListenerClass = null;
            try {
                admobAdViewClass = Class.forName("com.admob.android.ads.AdView");
                // If the class or its Activity constructor can't be loaded, the constructor
                // returns here and admobView stays null.
                this.admobView = (RelativeLayout)admobAdViewClass.getConstructor(Activity.class).newInstance((Activity)adView.getContext());
            } catch (Exception e) { return; }
            Object adlistener = null;
            
            try {
                adListenerClass = Class.forName("com.admob.android.ads.AdListener");
                AdListenerProxy proxy = new AdListenerProxy(this);
                adlistener = adListenerClass.cast(Proxy.newProxyInstance(adListenerClass.getClassLoader(), new Class[]{adListenerClass}, proxy));
            } catch (Exception e) { 
                Log.v("mobclix-creative", e.toString());
            }
            
            try {
                admobAdViewClass.getMethod("setAdListener", adListenerClass).invoke(this.admobView, adlistener);
            } catch (Exception e) {
                Log.v("mobclix-creative", e.toString());
            }
            
            this.admobView.setOnClickListener(new AdMobClickListener(this));
            // Stays hidden until the proxy's onReceiveAd makes it visible.
            this.admobView.setVisibility(INVISIBLE);
            adView.hostView.addView(this.admobView);
        }
    }
}
