package com.mobclix.android.sdk;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import java.net.URLEncoder;
import java.util.Iterator;

/** The AdFetchTask that builds its request URL from the state of an {@link AdLoader}. */
final class TrackingUrlTask extends AdFetchTask {
	private AdLoader controller;
    /**
     * Appended raw after all other parameters, so it must already be URL-encoded and begin with
     * "&". It is cleared only after a URL is built without error.
     */
    String extraParams = "";
    
    TrackingUrlTask(AdLoader controller, Handler handler) {
    	super("", handler);
    	this.controller = controller;
    }

    /**
     * This method calls super.run() after ensuring the app is still in focus. If the app
     * is out-of-focus, it resets the request count, cancels the {@link AdLoader} and stops
     * the session's manager instead of fetching.
     */
    @Override
    public final void run() {
    	// Any failure in the foreground check, such as an empty task list, is ignored and the
    	// fetch goes ahead.
    	try {
            ActivityManager am = (ActivityManager)controller.context.getSystemService(Context.ACTIVITY_SERVICE);
            // Only the single top-most task is compared, by package name.
            if (!am.getRunningTasks(1).get(0).topActivity.getPackageName().equals(controller.context.getPackageName())) {
                // Our app is no longer top-most on the stack, bail.
                controller.requestCount = 0;
                controller.cancelLoad();
                controller.session.manager.stop();
                return;
            }
        } catch (Exception e) { }
        // The URL is rebuilt on every run so that each fetch sends the current request count. It
        // is an empty string if building failed.
        setUrl(buildRequestUrl());
    	super.run();
    }

	/*
     * Builds the request URL from the loader and session state, followed by
	 * any extra parameters. Returns an empty string on failure.
     */
	private String buildRequestUrl() {
	    StringBuffer url = new StringBuffer();
	    StringBuffer keywords = new StringBuffer();
	    StringBuffer queries = new StringBuffer();
	    try {
	        url.append(controller.session.getBaseUrl());
	    
	        // This opens the query string, so the base URL must not already contain one.
	        url.append("?p=android");
	        // An ad id, when set, replaces the app id and site id pair.
	        if (controller.adId.equals("")) {
                url.append("&i=").append(URLEncoder.encode(controller.session.getAppId(), "UTF-8"));
                url.append("&s=").append(URLEncoder.encode(controller.siteId, "UTF-8"));
            } else {
                url.append("&a=").append(URLEncoder.encode(controller.adId, "UTF-8"));
            }
            url.append("&av=").append(URLEncoder.encode(controller.session.getVersion(), "UTF-8"));
            url.append("&u=").append(URLEncoder.encode(controller.session.getUuid(), "UTF-8"));
            url.append("&andid=").append(URLEncoder.encode(controller.session.getAndroidId(), "UTF-8"));
            url.append("&v=").append(URLEncoder.encode(AdManager.getSdkVersion()));
            url.append("&ct=").append(URLEncoder.encode(controller.session.getCarrier()));
            // Location is left out when the session reports the literal string "null".
            if (!controller.session.getLocation().equals("null")) {
                url.append("&ll=").append(URLEncoder.encode(controller.session.getLocation(), "UTF-8"));
            }
            url.append("&l=").append(URLEncoder.encode(controller.session.getLocale(), "UTF-8"));
            url.append("&dt=").append(URLEncoder.encode(Build.MODEL, "UTF-8"));
            url.append("&sv=").append(URLEncoder.encode(controller.session.getSdkVersion(), "UTF-8"));
            url.append("&ua=").append(URLEncoder.encode(controller.session.getUserAgent(), "UTF-8"));
            // The count is sent before it is incremented: the first request sends o=0, the next
            // o=1. run() resets it to 0 when the app leaves the foreground.
            url.append("&o=").append(controller.requestCount);
            controller.requestCount++;
            // Only position 1 maps to ap=1. Every other value sends ap=0.
            if (controller.adPosition == 1) {
                url.append("&ap=1");
            } else {
                url.append("&ap=0");
            }
            if (controller.searchTerms != null && !controller.searchTerms.equals("")) {
                url.append("&as=").append(URLEncoder.encode(controller.searchTerms));
            }
            if (controller.testMode) {
                url.append("&t=1");
            }
            
            // Build keyword and query parameters while iterating through the listeners
            Iterator<LoadListener> listenersIt = controller.listeners.iterator();
            String mTrackingTerm = "";
            while(listenersIt.hasNext()) {
                LoadListener listener = listenersIt.next();
                if (listener != null) {
                    mTrackingTerm = null;
                }
                if(mTrackingTerm == null) {
                    mTrackingTerm = "";
                }
                // For each listener, add keyword first then add queries for it if they exist
                if(!mTrackingTerm.equals("")) {
                    if(keywords.length() == 0) {
                        keywords.append("&k=").append(URLEncoder.encode(mTrackingTerm, "UTF-8"));
                    } else {
                        keywords.append("%2C").append(URLEncoder.encode(mTrackingTerm, "UTF-8"));
                    }
                }
                String searchQueries = "";
                if(!searchQueries.equals("")) {
                    if(queries.length() == 0) {
                        queries.append("&q=").append(URLEncoder.encode(searchQueries, "UTF-8"));
                    } else {
                        queries.append("%2B").append(URLEncoder.encode(mTrackingTerm, "UTF-8"));
                    }
                }
            }
            if(keywords.length() > 0) {
                url.append(keywords);
            }
            if(queries.length() > 0) {
                url.append(queries);
            }
            if (!extraParams.equals("")) {
                url.append(extraParams);
            }
            // On an exception this line is skipped, so the extra parameters carry over to the next
            // build.
            extraParams = "";
	    } catch (Exception e) {
	        // Any exception, including a null session value reaching equals or encode, yields ""
	        // rather than a partial URL.
	        return "";
	    }
		return url.toString();
	}
}
