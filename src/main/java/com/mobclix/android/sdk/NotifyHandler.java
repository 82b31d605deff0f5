package com.mobclix.android.sdk;

import android.os.Message;

/**
 * Handler for a finished notification fetch.  It ignores any bitmap and only
 * signals the parent that loading has completed.
 */
final class NotifyHandler extends BitmapHandler {
	
	private AdSession owner;
	
	NotifyHandler(AdSession a) {
		owner = a;
	}
	
	@Override
    public final void handleMessage(Message msg) {
    	owner.parent.loadHandler.sendEmptyMessage(0);
    }
}
