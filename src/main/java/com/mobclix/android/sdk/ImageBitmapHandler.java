package com.mobclix.android.sdk;

import android.os.Message;
import android.widget.ImageView;
import android.widget.LinearLayout;

/*
 * Set the image bitmap into the calling session's ImageView, then notify the
 * browser activity's handler with an empty message.
 */
final class ImageBitmapHandler extends BitmapHandler {
	private AdSession owner;

	ImageBitmapHandler(AdSession host) {
		super();
		owner = host;
	}

	/* If the bitmap returned, then size and set it; the activity's handler is notified either way */
	@Override
	public final void handleMessage(Message msg) {
		// A null bitmap leaves the ImageView untouched, but the activity's handler below is still
		// notified.
		if (bitmap != null) {
			// Get the width/height of the image and pass it to the layout parameters
			int x = bitmap.getWidth();
			int y = bitmap.getHeight();
			// Pixel sizes go through the activity's scale first, so the view is sized to the
			// scaled values rather than the bitmap's own pixels.
			x = owner.activity.scale(x);
			y = owner.activity.scale(y);
			owner.imageView.setLayoutParams(new LinearLayout.LayoutParams(x, y));
			// Scale the bitmap for the X and Y, make it center by default
			owner.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Set the bitmap in the ImageView
			owner.imageView.setImageBitmap(bitmap);
		}
		
		// Send the empty message to do some onPostExecute tasks
		owner.activity.handler.sendEmptyMessage(0);
	}
}
