/*
 * Base Handler that carries a bitmap from a fetch thread; setBitmap is called before the message
 * is sent.
 */
package com.mobclix.android.sdk;

import android.graphics.Bitmap;
import android.os.Handler;

class BitmapHandler extends Handler {
    protected Bitmap bitmap = null;
    private Object extra = null;

    public final void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
