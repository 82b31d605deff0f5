/*
 * Puts a fetched bitmap into the header's left icon view when there is one. It signals the ad
 * view's load handler even when the fetch produced nothing.
 */
package com.mobclix.android.sdk;

import android.os.Message;

final class CreativeImageHandler extends BitmapHandler {
    private HeaderView owner;
    CreativeImageHandler(HeaderView owner) {
        this.owner = owner;
    }
    
    @Override
    public final void handleMessage(Message msg) {
        if (this.bitmap != null) {
            this.owner.leftIconView.setImageBitmap(this.bitmap);
        }
        this.owner.getAdView().loadHandler.sendEmptyMessage(0);
    } 
}
