package com.mobclix.android.sdk;

import android.os.Handler;
import android.os.Message;

/**
 * Handler that forwards its messages to the browser activity.
 *
 */
final class BrowserHandler extends Handler {
	
	private MobclixBrowserActivity activity;
	
	BrowserHandler(MobclixBrowserActivity a) {
		super();
		activity = a;
	}
	
	@Override
    public final void handleMessage(Message msg) {
    	activity.onHandlerMessage();
    }
}
