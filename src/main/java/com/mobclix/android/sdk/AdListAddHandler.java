/*
 * Runs when an image fetch for an ad list finishes. It stores a decoded bitmap in the session,
 * then signals the parent's update handler even when the fetch failed.
 */
package com.mobclix.android.sdk;

import android.os.Message;

final class AdListAddHandler extends BitmapHandler {
    private AdSession owner;
    AdListAddHandler(AdSession owner) {
        this.owner = owner;
    }
    
    @Override
    public final void handleMessage(Message msg) {
        if (this.bitmap != null) {
            this.owner.bitmaps.add(this.bitmap);
        }
        this.owner.parent.updateHandler.sendEmptyMessage(0);
    }
}
