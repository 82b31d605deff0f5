/*
 * Decodes images from asset, http(s) or content URIs into bitmaps. It shrinks them while decoding,
 * then can center-crop, scale and round their corners. loadCached checks a MemoryCache first, and
 * loadWithParams reads the target size from the URI query. decodeSampled reads the image bounds to
 * choose a power-of-two sample size, then reopens the stream for applyTransforms. Decode options
 * share 16 KB scratch buffers through a static pool, handed out by obtainOptions and taken back by
 * releaseOptions.
 */
package com.belrevik.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import com.belrevik.android.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;

public final class BitmapDecoder {

    /**
     * Thread-safe pool of scratch buffers; releaseOptions keeps it at nine or fewer.
     */
    private static LinkedBlockingQueue bufferPool = new LinkedBlockingQueue(10);

    public static Bitmap applyTransforms(InputStream inputStream, BitmapFactory.Options options, ResizeSpec resizeSpec) {
        Bitmap source = BitmapFactory.decodeStream(inputStream, null, options);
        Bitmap bitmap = source;

        boolean isCropped = false;

        // Cropping
        if (resizeSpec != null) {

            // Crop only when both target sides are set and the bitmap is larger than the target in
            // width or height.
            isCropped = resizeSpec.width != 0 && resizeSpec.height != 0 && bitmap != null
                    && (bitmap.getWidth() - resizeSpec.width > 0 || bitmap.getHeight() - resizeSpec.height > 0);

            if (isCropped) {

                final Rect src, dst;
                float targetRatio = ((float) resizeSpec.width) / resizeSpec.height;
                float bmpRatio = ((float) bitmap.getWidth() / bitmap.getHeight());

                // Trim the longer axis to the target aspect ratio, centered. Example: 400x200 into
                // 100x100 gives diff 200 and xOffset 100, so the rect spans x 100 to 300, and both
                // scales come out at 0.5.
                if (bmpRatio > targetRatio) {
                    src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    int diff = ((int) (targetRatio * src.height()));
                    int xOffset = (src.width() - diff) / 2;
                    src.left = xOffset;
                    src.right -= xOffset;
                } else {
                    src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    int diff = ((int) (src.width() / targetRatio));
                    int yOffset = (src.height() - diff) / 2;
                    src.top = yOffset;
                    src.bottom -= yOffset;
                }

                float xScale = ((float) resizeSpec.width) / src.width();
                float yScale = ((float) resizeSpec.height) / src.height();

                Matrix scaleMatrix = new Matrix();
                scaleMatrix.setScale(xScale, yScale);
                Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, src.left, src.top, src.width(), src.height(), scaleMatrix, false);
                // Recycle the source only after the scaled copy exists; recycle returns null
                // before the reference is replaced.
                bitmap = recycle(bitmap);
                bitmap = scaledBitmap;
            }
        }

        // Rounding
        isCropped = resizeSpec != null && resizeSpec.cornerRadius > 0 && bitmap != null;

        if (isCropped) {
            // Create a new bitmap and set it up for our canvas
            final int r = resizeSpec.cornerRadius;
            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            // Start transparent so the corners outside the rounded rect stay empty; SRC_IN then
            // keeps bitmap pixels only where the opaque rect was drawn.
            canvas.drawARGB(0, 0, 0, 0);
            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(0xFF424242);
            canvas.drawRoundRect(new RectF(rect), r, r, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
            bitmap = recycle(bitmap);
            bitmap = output;
        }

        return bitmap;
    }

    /**
     * The cache key is the full URI, query included; only non-null results are stored.
     */
    public static Bitmap loadCached(Context context, Uri uri, MemoryCache cache) throws IOException {
        Bitmap loaded =  cache.get(uri);
        if (loaded == null) {
            loaded = loadWithParams(context, uri);
            if (loaded != null) {
                cache.put(uri, loaded);
            }
        }

        return loaded;
    }

    /**
     * A missing w, h, r or a becomes 0 or false; ?w=120&h=80&r=8 gives a 120x80 crop with 8 px
     * corners. A non-integer value throws NumberFormatException.
     */
    public static Bitmap loadWithParams(Context context, Uri uri) throws IOException {

       final String widthStr = uri.getQueryParameter("w");
       final int width = widthStr != null ? Integer.parseInt(widthStr) : 0;
       final String heightStr = uri.getQueryParameter("h");
       final int height = heightStr != null ? Integer.parseInt(heightStr) : 0;
       final String rStr = uri.getQueryParameter("r");
       final int cornerRadius = rStr != null ? Integer.parseInt(rStr) : 0;
       final String aStr = uri.getQueryParameter("a");
       final boolean crop = aStr != null ? Boolean.parseBoolean(aStr) : false;

       ResizeSpec resizeSpec = new ResizeSpec(width, height, cornerRadius, crop);

       return decodeSampled(context, uri, resizeSpec);
    }

    public static Bitmap decodeSampled(Context context, Uri uri, ResizeSpec resizeSpec) throws IOException {

        BitmapFactory.Options opts = obtainOptions();
        // This bounds-only pass fills outWidth and outHeight without allocating pixels; the
        // consumed stream is closed and a fresh one is opened later.
        opts.inJustDecodeBounds = true;
        InputStream inputStream = openStream(context, uri);
        BitmapFactory.decodeStream(inputStream, null, opts);
        inputStream.close();

        final boolean scaled = resizeSpec.width != 0 && resizeSpec.height != 0 && opts != null;

        int scale = 1;
        if (scaled) {
            final int ws = opts.outWidth;
            final int hs = opts.outHeight;
            final int wd = resizeSpec.width;
            final int hd = resizeSpec.height;

            if (wd != 0 && hd != 0) {
                // Use the axis whose source differs more from the target, rounded down to a power
                // of two. Example: 1000x800 to 200x200 picks width, 1000/200 = 5, floor(log2 5) =
                // 2, scale 4. Sources smaller in area than the target keep scale 1.
                Boolean scaleByHeight = Math.abs(hs - hd) >= Math.abs(ws - wd);
                if (hs * ws * 2 >= hd * wd * 2) {
                    double sampleSize = scaleByHeight
                        ? hs / hd
                        : ws / wd;
                    scale = (int) Math.pow(2, Math.floor(Math.log(sampleSize) / Math.log(2)));
                }
            }
        }

        opts.inSampleSize = scale;
        opts.inJustDecodeBounds = false;

        Bitmap bmp = null;
        try {
            InputStream is = openStream(context, uri);
            if (is != null) {
                bmp = applyTransforms(is, opts, resizeSpec);
                is.close();
            } else {
                Logger.warn("Null InputStream for [%s]", uri);
            }
        } catch (OutOfMemoryError e) {
            Logger.warnException(e);
            System.gc();
            System.runFinalization();
            System.gc();
            InputStream is = openStream(context, uri);
            if (is != null) {
                bmp = applyTransforms(is, opts, resizeSpec);
                is.close();
            }
        } finally {
            // Returns the buffer to the pool on every exit path.
            opts = BitmapDecoder.releaseOptions(opts);
        }

        return bmp;
    }

    private static InputStream openStream(Context context, Uri imageUri) throws IOException {
        InputStream inputStream;
        String scheme = imageUri.getScheme();
        if (scheme.equalsIgnoreCase("assets")) {
                String path = String.format("%s%s", imageUri.getHost(), imageUri.getPath());
                inputStream = context.getAssets().open(path);
        } else {
            if (scheme.startsWith("http")) {
                inputStream = (InputStream)(new URL(imageUri.toString())).getContent();
            } else {
                inputStream = context.getContentResolver().openInputStream(imageUri);
            }
        }
        return inputStream;
    }

    /**
     * Reuses a pooled buffer if one is free; callers must later pass the options to
     * releaseOptions.
     */
    public static BitmapFactory.Options obtainOptions() {
        byte[] inTempStorage = (byte[])bufferPool.poll();
        if (inTempStorage == null) {
            inTempStorage = new byte[16384];
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inTempStorage = inTempStorage;
        return opts;
    }

    private static BitmapFactory.Options releaseOptions(BitmapFactory.Options opts) {
        if (opts.inTempStorage != null) {
            // Buffers go back only while more than one slot is free, which caps the pool at nine.
            // It returns null so callers can clear their reference.
            if (bufferPool.remainingCapacity() > 1) {
                bufferPool.add(opts.inTempStorage);
            }
        }
        return null;
    }

    /**
     * Accepts null and returns null, so callers can write bitmap = recycle(bitmap).
     */
    public static Bitmap recycle(Bitmap bitmap) {
        if (bitmap != null) {
            bitmap.recycle();
        }
        return null;
    }

}
