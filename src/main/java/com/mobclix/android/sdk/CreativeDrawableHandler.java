/*
 * Uses a fetched bitmap as the header view's background drawable when one arrived. It then signals
 * the ad view's load handler whether or not decoding succeeded.
 */
package com.mobclix.android.sdk;

import android.graphics.drawable.BitmapDrawable;
import android.os.Message;

final class CreativeDrawableHandler extends BitmapHandler {
    private HeaderView owner;
    CreativeDrawableHandler(HeaderView owner) {
        this.owner = owner;
    }
    
    @Override
    public final void handleMessage(Message msg) {
        if (this.bitmap != null) {
            this.owner.setBackgroundDrawable(new BitmapDrawable(this.bitmap));
        }
        this.owner.getAdView().loadHandler.sendEmptyMessage(0);
    }
}
