/*
 * Background task that loads one URI's bitmap for an ImageView held weakly, then applies it on
 * completion only if the view still points at this request. Subclasses override loadBitmap; the
 * default decodes through BitmapDecoder.loadCached with the request's cache.
 */
package com.belrevik.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.belrevik.android.Logger;
import com.belrevik.android.task.BackgroundTask;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class ImageRequest extends BackgroundTask {
    final Uri uri;
    private WeakReference viewRef;
    protected final int placeholderId;
    final MemoryCache cache;

    @Override
    protected final Object doInBackground() {
        return load();
    }

    @Override
    protected final void onPostExecute(Object o) {
        Bitmap b = (Bitmap) o;
        ImageView imageView = (ImageView)viewRef.get();
        // The identity check drops results for views since reassigned to another request; a null
        // bitmap is passed on for setBitmap to handle.
        if (imageView != null && isCancelled() == false && ImageLoader.getRequest(imageView) == this) {
            ImageLoader.setBitmap(uri, imageView, b, placeholderId);
        }
    }

    ImageRequest(Uri uri, int placeHolderId, ImageView imageView, MemoryCache cache) {
        this.uri = uri;
        this.viewRef = new WeakReference(imageView);
        this.placeholderId = placeHolderId;
        this.cache = cache;
    }

    protected Bitmap loadBitmap(Context context) throws IOException {
        return BitmapDecoder.loadCached(context, uri, cache);
    }

    private Bitmap load() {
        Bitmap bitmap = null;
        ImageView imageView = (ImageView)this.viewRef.get();
        // Skips loading if the view is gone or the task is cancelled; any exception is logged and
        // yields null.
        if (imageView != null && !isCancelled()) {
            try {
                bitmap = loadBitmap(imageView.getContext());
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        return bitmap;
    }
}
