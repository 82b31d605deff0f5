/*
 * Runs on the looper of the thread that created it, because it uses the default Handler
 * constructor. A "success" message keeps the current ad as previousAd and builds a new AdView from
 * the response text. A "failure" message reports the errorCode to each non-null listener, and any
 * other type is ignored.
 */
package com.mobclix.android.sdk;

import android.os.Handler;
import android.os.Message;

/**
 * Handles "success" and "failure" messages from an ad fetch.
 *
 */
final class AdResponseHandler extends Handler {
	
	private AdLoader owner;
	
	AdResponseHandler(AdLoader o) {
		super();
		owner = o;
	}
	
	@Override
    public final void handleMessage(Message msg) {
    	String responseType = msg.getData().getString("type");
    	if (responseType.equals("success")) {
    		if (owner.currentAd != null) {
    			// With no current ad yet, previousAd keeps whatever value it had.
    			owner.previousAd = owner.currentAd;
    		}
    		String s = msg.getData().getString("response");
    		owner.currentAd = new AdView(owner, s, false);
    	} else if (responseType.equals("failure")) {
    		int errorCode = msg.getData().getInt("errorCode");
        	// Only failures are reported from here, and null entries in the list are skipped.
        	for (LoadListener ll : owner.listeners) {
            	if (ll != null) {
            		ll.onLoadFailed(owner, errorCode);
            	}
            }
    	}
    }
}
