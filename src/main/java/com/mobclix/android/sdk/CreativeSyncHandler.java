/*
 * Ignores any bitmap and forwards each message straight to the ad view's load handler.
 */
package com.mobclix.android.sdk;

import android.os.Message;

final class CreativeSyncHandler extends BitmapHandler {
    private AdView owner;
    CreativeSyncHandler(AdView owner) {
        this.owner = owner;
    }
    
    @Override
    public final void handleMessage(Message msg) {
        this.owner.loadHandler.sendEmptyMessage(0);
    }
}
