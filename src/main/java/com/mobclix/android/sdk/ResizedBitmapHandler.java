package com.mobclix.android.sdk;

import android.os.Message;

/*
 * Store the bitmap and its scaled dimensions in the creative, then notify the ad view's handler.
 */
final class ResizedBitmapHandler extends BitmapHandler {
	private AdCreative host;

	ResizedBitmapHandler(AdCreative host) {
		super();
		this.host = host;
	}

	/* If the bitmap was returned scale its size and store it; the controlling ad view is notified either way */
	@Override
	public final void handleMessage(Message msg) {
		// A null bitmap leaves width, height and image unchanged.
		if (bitmap != null) {
			// Get the width/height of the image and scale it
			int x = bitmap.getWidth();
			int y = bitmap.getHeight();
			// The stored width and height are scaled, but the stored bitmap keeps its original
			// size.
			host.width = host.adView.scale(x);
			host.height = host.adView.scale(y);
			host.image = bitmap;
		}

		// Send the empty message to do some onPostExecute tasks
		host.adView.handler.sendEmptyMessage(0);
	}
}
