/*
 * Sizes the slider image to the fetched bitmap's width and height, each scaled by the parent's
 * computeScaledSize. It then shows the bitmap fit-centered and signals the load handler even when
 * there is no bitmap.
 */
package com.mobclix.android.sdk;

import android.os.Message;
import android.widget.ImageView;
import android.widget.RelativeLayout;

final class ScalableImageHandler extends BitmapHandler {
    private SliderView owner;
    ScalableImageHandler(SliderView owner) {
        this.owner = owner;
    }
    
    @Override
    public final void handleMessage(Message m) {
        if (this.bitmap != null) {
            int left = this.bitmap.getWidth();
            int top = this.bitmap.getHeight();
            left = this.owner.parent.computeScaledSize(left);
            top = this.owner.parent.computeScaledSize(top);
            
            // The new params carry no rules, so any layout rules set earlier on sliderView are
            // dropped.
            this.owner.sliderView.setLayoutParams(new RelativeLayout.LayoutParams(left, top));
            this.owner.sliderView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            
            this.owner.sliderView.setImageBitmap(bitmap);
        }
        this.owner.getAdView().loadHandler.sendEmptyMessage(0);
    }
}
