/*
 * Sets a fetched bitmap as the slider's background drawable when one arrived. It then signals the
 * ad view's load handler whether or not the fetch succeeded.
 */
package com.mobclix.android.sdk;

import android.graphics.drawable.BitmapDrawable;
import android.os.Message;

final class ScalableDrawableHandler extends BitmapHandler {
    private SliderView owner;
    ScalableDrawableHandler(SliderView owner) {
        this.owner = owner;
    }
    
    @Override
    public final void handleMessage(Message msg) {
        if (bitmap != null) {
            owner.setBackgroundDrawable(new BitmapDrawable(bitmap));
        }
        owner.getAdView().loadHandler.sendEmptyMessage(0);
    }
}
