/*
 * Puts a fetched bitmap into the offer row's icon view when decoding succeeded. It always asks the
 * parent list's update handler to refresh.
 */
package com.mobclix.android.sdk;

import android.os.Message;

final class ImageUpdateHandler extends BitmapHandler {
    private OfferView holder;
    
    ImageUpdateHandler(OfferView holder) {
        this.holder = holder;
    }
    
    @Override
    public final void handleMessage(Message msg) {
        if (bitmap != null) {
            holder.iconView.setImageBitmap(bitmap);
        }
        
        holder.parent.updateHandler.sendEmptyMessage(0);
    }
}
