/*
 * Shows an ad space's cached custom ad image, read from app-private file storage, as a vertically
 * centered image filling this layout, then posts an empty message to the ad view's handler.
 */
package com.mobclix.android.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.FileInputStream;

/**
 * A subclass of {@link AlignedLayout} that shows the cached custom ad image in the view.
 * 
 * @see AlignedLayout
 * @hide
 */
final class CachedAdView extends AlignedLayout {
    private AdView container;  
    private ImageView cachedImage;
    
    CachedAdView(AdView container, AdView args) {
        super(container, args);
        this.container = container;
        try {
            // The file name is the ad space id plus a fixed suffix; if the file is missing or
            // unreadable, the exception is swallowed and no image is added.
            FileInputStream cacheFile = container.session.context.openFileInput(container.session.adSpaceId + "_mc_cached_custom_ad.png");
            Bitmap cachedAdImage = BitmapFactory.decodeStream(cacheFile);
            cacheFile.close();
            RelativeLayout.LayoutParams imageViewLayout = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            imageViewLayout.addRule(RelativeLayout.CENTER_VERTICAL);
            cachedImage = new ImageView(this.container.view.getContext());
            cachedImage.setLayoutParams(imageViewLayout);
            cachedImage.setImageBitmap(cachedAdImage);
            this.addView(cachedImage);
            this.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        } catch (Exception e) {
        }
        // This runs whether or not the image loaded, so the handler is signalled either way.
        this.getAdView().handler.sendEmptyMessage(0);
    }
}
