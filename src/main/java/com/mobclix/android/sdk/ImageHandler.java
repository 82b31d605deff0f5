package com.mobclix.android.sdk;

import android.os.Message;

/**
 * Handler for a finished image fetch.  If a bitmap was loaded it is set on the
 * session's ImageView; either way the parent is then signalled.
 */
final class ImageHandler extends BitmapHandler {
	
	private AdSession owner;
	
	ImageHandler(AdSession a) {
		owner = a;
	}
	
	@Override
    public final void handleMessage(Message msg) {
    	if (bitmap != null) {
    		owner.imageView.setImageBitmap(bitmap);
   		}
    	owner.parent.loadHandler.sendEmptyMessage(0);
    }
}
