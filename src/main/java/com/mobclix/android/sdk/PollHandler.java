/*
 * On each poll message for a loader that is not stopped, it checks whether the manager enables ads
 * for the loader's size. If so, it fetches an ad and settles the refresh interval and autoplay; if
 * not, it reports failure code -999999 to every non-null listener.
 */
package com.mobclix.android.sdk;

import android.os.Handler;
import android.os.Message;

/**
 * Handler that starts loading ads, or notifies listeners of a failure when
 * ads are not enabled for this size.
 *
 */
final class PollHandler extends Handler {
	
	private AdLoader owner;
	
	PollHandler(AdLoader o) {
		super();
		owner = o;
	}
	
	@Override
    public final void handleMessage(Message msg) {
    	if (!owner.stopped) {
        	if (owner.manager.isEnabled(owner.size)) {
        		owner.fetchAd();
        		// A refresh interval set on the loader takes priority; otherwise the manager's
        		// value is used only when it is at least 15000, so a manager value of 10000 leaves
        		// refresh unset.
        		if (owner.refreshInterval != 0) {
        			owner.setRefreshInterval(owner.refreshInterval);
        		} else if (owner.manager.getRefreshInterval(owner.size) >= 15000) {
        			owner.setRefreshInterval(owner.manager.getRefreshInterval(owner.size));
        		}
        		// A value of -1 means autoplay is not yet decided; the manager's answer becomes 1
        		// or 0 and is kept on later polls.
        		if (owner.autoplay == -1) {
        			owner.autoplay = owner.manager.shouldAutoplay(owner.size)?1:0;
        		}
        	} else {
        		for (LoadListener ll : owner.listeners) {
                	if (ll != null) {
                		ll.onLoadFailed(owner, -999999);
                	}
                }
        	}
    	}
    }
}
