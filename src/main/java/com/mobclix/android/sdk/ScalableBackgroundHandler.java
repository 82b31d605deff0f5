/*
 * Sizes the slider's final view to the fetched bitmap, passing width and height each through the
 * parent's computeScaledSize. It then shows the bitmap fit-centered and signals the load handler,
 * even when there is no bitmap.
 */
package com.mobclix.android.sdk;

import android.os.Message;
import android.widget.ImageView;
import android.widget.RelativeLayout;

final class ScalableBackgroundHandler extends BitmapHandler {
    private SliderView owner;
    ScalableBackgroundHandler(SliderView owner) {
        this.owner = owner;
    }
    
    @Override
    public final void handleMessage(Message m) {
        if (this.bitmap != null) {
            // Despite their names, left and top hold the width and height, not positions.
            int left = this.bitmap.getWidth();
            int top = this.bitmap.getHeight();
            left = this.owner.parent.computeScaledSize(left);
            top = this.owner.parent.computeScaledSize(top);
            
            this.owner.finalView.setLayoutParams(new RelativeLayout.LayoutParams(left, top));
            this.owner.finalView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            this.owner.finalView.setImageBitmap(bitmap);
        }
        this.owner.getAdView().loadHandler.sendEmptyMessage(0);
    }
}
