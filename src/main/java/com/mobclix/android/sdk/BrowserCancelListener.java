/*
 * Closes the browser activity when its dialog is cancelled, so dismissing that dialog also leaves
 * the activity.
 */
package com.mobclix.android.sdk;

import android.content.DialogInterface;

final class BrowserCancelListener implements DialogInterface.OnCancelListener {
	private MobclixBrowserActivity activity;
	
	BrowserCancelListener(MobclixBrowserActivity a) {
		activity = a;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.finish();
	}
	
}
