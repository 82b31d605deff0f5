package com.mobclix.android.sdk;

import android.os.Handler;
import android.os.Message;

/*
 * Update the HTML of the creative from the server response.
 */
final class CreativeHtmlHandler extends Handler {
	private AdCreative host;

	CreativeHtmlHandler(AdCreative host) {
		super();
		this.host = host;
	}

	/* If the message was successful, update the HTML data in the creative, on failure set it to an empty string. */
	@Override
	public final void handleMessage(Message msg) {
		// A type other than success or failure leaves html unchanged, and the ad view is still
		// notified.
		String type = msg.getData().getString("type");
		if (type.equals("success")) {
			host.html = msg.getData().getString("response");
		} else if (type.equals("failure")) {
			host.html = "";
		}
		// Notify the AdView's handler
		host.adView.handler.sendEmptyMessage(0);
	}
}
