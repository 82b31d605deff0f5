package com.mobclix.android.sdk;

import android.os.Handler;
import android.os.Message;

/**
 * Handler that refreshes the AdManager and reschedules its task.
 *
 */
final class RefreshHandler extends Handler {
	
	private AdManager adManager;
	
	RefreshHandler(AdManager a) {
		super();
		adManager = a;
	}
	
	@Override
    public final void handleMessage(Message msg) {
    	adManager.refreshAndSetTask();
    }
}
