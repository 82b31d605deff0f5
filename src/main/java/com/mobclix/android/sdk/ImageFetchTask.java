/*
 * Runs on a fetch thread: it downloads the URL with CookieHttpClient, decodes the body into a
 * bitmap, stores it on the handler, then messages the handler.
 */
package com.mobclix.android.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

final class ImageFetchTask implements Runnable {
    private BitmapHandler handler;
    private String url;
    private Bitmap bitmap;
    
    ImageFetchTask(String url, BitmapHandler handler) {
        this.url = url;
        this.handler = handler;
    }
    
    @Override
    public final void run() {
        try {
            HttpResponse response = new CookieHttpClient(this.url).fetch();
            HttpEntity entity = response.getEntity();
            bitmap = BitmapFactory.decodeStream(entity.getContent());
            entity.consumeContent();
            handler.setBitmap(this.bitmap);
        } catch (Throwable t) {}
        // Sent outside the try, so the handler runs even when the download or decode throws. In
        // that case it sees its previous bitmap, which is null by default.
        this.handler.sendEmptyMessage(0);
    }
}
