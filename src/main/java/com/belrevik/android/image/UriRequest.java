/*
 * Request that shows the placeholder resource at once, wrapped in a drawable that points back to
 * this request, then loads the real image in the background. http(s) URIs load through
 * BitmapDecoder, and all other schemes load as contact photos through ContactSources. Both paths
 * share the request's MemoryCache.
 */
package com.belrevik.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.widget.ImageView;

import com.belrevik.android.Logger;
import com.belrevik.android.drawable.WeakTagBitmapDrawable;
import com.belrevik.android.contacts.ContactSource;
import com.belrevik.android.contacts.ContactSources;
import com.belrevik.android.util.DeviceInfo;

import java.io.IOException;

public final class UriRequest extends ImageRequest {
    UriRequest(Uri uri, int placeholderId, ImageView imageView, MemoryCache cache) {
        super(uri, placeholderId, imageView, cache);
        Bitmap loadingImg;
        try {
            Context context = imageView.getContext();
            // The placeholder, addressed as a resource URI, is decoded and cached like any image;
            // if that throws IOException, the view keeps its current drawable.
            loadingImg = BitmapDecoder.loadCached(context, DeviceInfo.getResourceUri(context, placeholderId), cache);
            // SDK levels above CUPCAKE get BitmapRequestDrawable, which ImageLoader.getRequest
            // reads as a RequestHolder.
            Drawable drawable = DeviceInfo.sdkInt > Build.VERSION_CODES.CUPCAKE
                ? new BitmapRequestDrawable(this, context.getResources(), loadingImg)
                : new WeakTagBitmapDrawable(this, loadingImg);
            imageView.setImageDrawable(drawable);
        } catch (IOException e) {
            Logger.warnException(e);
        }
    }

    @Override
    protected final Bitmap loadBitmap(Context context) throws IOException {
        Bitmap bm;
        if (this.uri.getScheme().startsWith("http")) {
            bm = BitmapDecoder.loadCached(context, this.uri, this.cache);
        } else {

            ContactSource contacts = ContactSources.getInstance();
            Uri uri = this.uri;

            // Checks the cache by hand, loads with the placeholder id, and stores only non-null
            // photos.
            bm = this.cache.get(uri);
            if (bm == null) {
                bm = contacts.loadPhoto(uri, this.placeholderId);
                if (bm != null) {
                    this.cache.put(uri, bm);
                }
            }


        }
        return bm;
    }
}
