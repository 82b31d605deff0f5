/*
 * Stand-in for the ad network SDK, which cannot be had here: no ad network exists, so the SDK
 * answers "no ad" through its own PollHandler and listeners and the app hides its ad strip. It
 * does no network I/O.
 */
package com.mobclix.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import java.util.HashSet;

/** Holds one banner's loader state and answers its PollHandler. */
public class AdLoader extends MobclixAdView {
    HashSet<LoadListener> listeners = new HashSet<LoadListener>();
    AdManager manager;
    String size;
    volatile boolean stopped;
    long refreshInterval = 0;
    int autoplay = -1;
    AdView currentAd;
    AdView previousAd;
    Handler readyHandler;
    Context context;
    int requestCount = 0;
    AdSession session;
    String adId = "";
    String siteId = "";
    int adPosition = 0;
    String searchTerms;
    boolean testMode = false;
    int adWidth;
    int adHeight;
    float scaleFactor;

    public AdLoader(Activity activity, String size) {
        super(activity);
        this.context = activity;
        this.size = size;
        this.manager = AdManager.get(activity.getApplicationContext());
        this.session = new AdSession(this);
        this.scaleFactor = activity.getResources().getDisplayMetrics().density;
        this.adWidth = Math.round(300 * scaleFactor);
        this.adHeight = Math.round(50 * scaleFactor);
        this.readyHandler = new PollHandler(this);
        new Thread(new ReadyWaiter(this)).start();
    }

    /** Reached only when ads are enabled, which they never are here. */
    void fetchAd() {
    }

    /** Reached only when ads are enabled, which they never are here. */
    void setRefreshInterval(long ms) {
    }

    void cancelLoad() {
        stopped = true;
    }

    void onAdFailed(String params) {
    }

    public void addListener(MobclixAdViewListener listener) {
        listeners.add(listener);
    }

    public void pause() {
        cancelLoad();
    }

    public void resume() {
        stopped = false;
        readyHandler.sendEmptyMessage(0);
    }

    public void destroy() {
        cancelLoad();
    }
}
