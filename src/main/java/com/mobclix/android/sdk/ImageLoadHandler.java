package com.mobclix.android.sdk;

import android.os.Message;

/** 
 * Sets a loaded bitmap on its {@link AsyncImageView} and notifies the view's host.
 * 
 * @see AsyncImageView
 */
final class ImageLoadHandler extends BitmapHandler {	
	private AsyncImageView adView;
	ImageLoadHandler(AsyncImageView view) {
		super();
		this.adView = view;
	}
	
	@Override
	public final void handleMessage(Message message) {
		if (this.bitmap != null) {
			adView.imageView.setImageBitmap(this.bitmap);
		}
		// The host is notified even when no bitmap arrived, so it always learns that the load
		// finished.
		adView.getAdView().handler.sendEmptyMessage(0);
	}

}
