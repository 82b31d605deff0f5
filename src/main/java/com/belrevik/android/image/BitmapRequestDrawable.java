/*
 * Bitmap drawable that also carries the request that set it, so ImageLoader.getRequest can find
 * which request owns an ImageView.
 */
package com.belrevik.android.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

public final class BitmapRequestDrawable extends BitmapDrawable implements RequestHolder {
    private WeakReference requestRef;

    BitmapRequestDrawable(Object request, Resources res, Bitmap img) {
            super(res, img);
            // Held weakly, so the drawable does not keep a finished request alive.
            this.requestRef = new WeakReference(request);
    }

    @Override
    public final Object getRequest() {
            return this.requestRef != null ? this.requestRef.get() : null;
    }
}
