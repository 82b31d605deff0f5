package com.belrevik.android.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ImageLoader {

    /**
     * Main cache for images referenced by real URIs
     */
    private final MemoryCache cache;

    /**
     * Secondary cache for images loaded behind a color placeholder
     */
    private final MemoryCache sizedCache;
    /**
     * One worker thread with an unbounded queue, so requests run one at a time in submission
     * order.
     */
    private final ThreadPoolExecutor executor;
    private final LinkedBlockingQueue queue;

    public ImageLoader() {
        this.sizedCache = new MemoryCache();
        this.cache = new MemoryCache();
        this.queue = new LinkedBlockingQueue(Integer.MAX_VALUE);
        this.executor = new ThreadPoolExecutor(1, 1, 10L, TimeUnit.SECONDS, this.queue);
    }

    /**
     * Main loading method.
     * @param uri to load asynchronously from
     * @param emptyResId resource id of image to show while loading if nothing in cache
     * @param imageView the ImageView to attach the image to
     * @return the loading ImageRequest
     */
    public final ImageRequest load(final Uri uri, final int emptyResId, final ImageView imageView) {

        // Both load methods return null unless a new request was queued: for a null uri, a
        // duplicate or a cache hit.
        if (imageView == null) {
            throw new IllegalStateException("imageView is null");
        }

        ImageRequest request = null;

        // A null uri cancels any pending load, shows a placeholder right away and clears the tag.
        if (uri == null) {
            cancelStaleRequest(uri, imageView);
            setBitmap(uri, imageView, null, emptyResId);
        } else if (!cancelStaleRequest(uri, imageView)) {
            if (!loadFromCache(cache, uri, imageView, emptyResId)) {

                request = new UriRequest(uri, emptyResId, imageView, cache);
                request = (ImageRequest) request.executeOnExecutor(this.executor, new Void[0]);

            }
        }

        return request;
    }

    public final ImageRequest loadSized(Uri uri, int color, int emptyResId, ImageView imageView) {
        if (imageView == null) {
            throw new IllegalStateException("imageView is null");
        }

        ImageRequest request = null;
        if (uri == null) {
            cancelStaleRequest(uri, imageView);
            setBitmap(uri, imageView, null, emptyResId);
        } else if (!cancelStaleRequest(uri, imageView)) {
            // Uses a separate cache, so sized loads and plain loads of the same uri never share
            // entries.
            if (!loadFromCache(this.sizedCache, uri, imageView, emptyResId)) {
                request = new PlaceholderRequest(uri, color, emptyResId, imageView, this.sizedCache);
                request = (ImageRequest) request.executeOnExecutor(this.executor, new Void[0]);
            }
        }

        return request;
    }

    private static boolean loadFromCache(MemoryCache cache, Uri uri, ImageView imageView, int emptyResId) {
        boolean isLoaded = false;
        Bitmap bitmap = cache.get(uri);
        if (bitmap != null) {
            setBitmap(uri, imageView, bitmap, emptyResId);
            isLoaded = true;
        }

        return isLoaded;
    }

    /**
     * Sets the bitmap for the ImageView after completion of ImageRequest
     *
     * @param uri the uri identifying this image, or null
     * @param imageView the ImageView to set the image on
     * @param bitmap the loaded image (null will use the resId image instead)
     * @param emptyResId the fallback resId of the empty image
     */
    static void setBitmap(Uri uri, ImageView imageView, Bitmap bitmap, int emptyResId) {

        if (imageView != null) {
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                // The tag records the uri now shown, so cancelStaleRequest can spot a repeat when
                // no request is pending.
                imageView.setTag(uri);
            } else if (imageView.getDrawable() instanceof BitmapRequestDrawable) {
                imageView.setTag(null);
            } else {
                imageView.setImageResource(emptyResId);
                imageView.setTag(null);
            }
        }
    }

    /**
     * Null when the drawable is not a RequestHolder or its request was collected. The cast expects
     * holders to reference an ImageRequest.
     */
    static ImageRequest getRequest(ImageView imageView) {
        ImageRequest request = null;
        if (imageView != null) {
            Drawable tempDrawable = imageView.getDrawable();
            if (tempDrawable instanceof RequestHolder) {
                request = (ImageRequest)((RequestHolder)tempDrawable).getRequest();
            }
        }
        return request;
    }

    /**
     * A pending request for a different uri is cancelled so its result never lands on the view.
     */
    private static boolean cancelStaleRequest(Uri uri, ImageView imageView) {
        boolean isDuplicate = false;

        ImageRequest request = getRequest(imageView);
        if (request != null) {
            if (request.uri == null || false == request.uri.equals(uri)) {
                request.cancel();
            } else {
                isDuplicate = true;
            }
        } else if (uri != null) {
            Object tag = imageView.getTag();
            if (tag != null && tag instanceof Uri) {
                isDuplicate = uri.equals(tag);
            }
        }

        return isDuplicate;
    }
}
