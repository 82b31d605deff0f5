/*
 * Shows a fetched bitmap in the header's right icon view, skipping a null result. It signals the
 * ad view's load handler either way, so a failed fetch still reports completion.
 */
package com.mobclix.android.sdk;

import android.os.Message;

final class CreativeBackgroundImageHandler extends BitmapHandler {
    private HeaderView owner;
    CreativeBackgroundImageHandler(HeaderView owner) {
        this.owner = owner;
    }
    
    @Override
    public final void handleMessage(Message msg) {
        if (this.bitmap != null) {
            this.owner.rightIconView.setImageBitmap(this.bitmap);
        }
        this.owner.getAdView().loadHandler.sendEmptyMessage(0);
    } 
}
