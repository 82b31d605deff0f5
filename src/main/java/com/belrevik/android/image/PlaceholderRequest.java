/*
 * Request that shows a solid-color placeholder linked to itself as soon as it is built, then loads
 * through the default ImageRequest.loadBitmap.
 */
package com.belrevik.android.image;

import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.widget.ImageView;

/**
 *  A sized placeholder request, renders a ColorDrawable immediately
 */
public final class PlaceholderRequest extends ImageRequest {
    PlaceholderRequest(Uri uri, int color, int placeholderId, ImageView view, MemoryCache cache) {
        super(uri, placeholderId, view, cache);
        ColorDrawable sizeDrawable = new PlaceholderDrawable(this, color);
        view.setImageDrawable(sizeDrawable);
    }
}
