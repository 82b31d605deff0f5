/*
 * Solid-color drawable with a weak link to its request, so ImageLoader.getRequest can find the
 * pending load behind a color placeholder.
 */
package com.belrevik.android.image;

import android.graphics.drawable.ColorDrawable;

import java.lang.ref.WeakReference;

public final class PlaceholderDrawable extends ColorDrawable implements RequestHolder {
    private WeakReference requestRef;

    PlaceholderDrawable(Object request, int color) {
            super(color);
            this.requestRef = new WeakReference(request);
    }

    @Override
    public final Object getRequest() {
            return this.requestRef != null ? this.requestRef.get() : null;
    }
}
