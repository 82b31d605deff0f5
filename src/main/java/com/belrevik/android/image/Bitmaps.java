/*
 * Static bitmap helpers that work through a ContentResolver set with setContentResolver. They
 * insert into the media store, decode sampled or bounds-only, pick a power-of-two sample size,
 * rotate, and write a size-fitted copy of a picture to a compressed temp file. decodeBounds and
 * calculateInSampleSize produce the sample size that decodeSampled or writeScaledTempFile take.
 * writeScaledTempFile leaves its input stream open.
 */
package com.belrevik.android.image;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;

import com.belrevik.android.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Bitmaps {

    /**
     * decodeSampled and decodeBounds call this directly, so it must be set first.
     */
    private static ContentResolver resolver;
    private static final String[] mediaProjection = new String[]{ MediaStore.Images.Media.DATA };

    public static void setContentResolver(ContentResolver cr) {
        resolver = cr;
    }

    /**
     * Convenience method to add a file to the media store
     *
     * @param path the path to the temporary image
     * @param title the name of the picture that will be visible in the Photo Gallery
     * @param description of the image
     * @return the Uri from the inserted image
     */
    public static Uri saveToMediaStore(String path, String title, String description) throws FileNotFoundException {
        Uri uri;
        try {
            uri = Uri.parse(MediaStore.Images.Media.insertImage(resolver, path, title, description));
        } catch (OutOfMemoryError e) {
            Logger.warnException(e);
            System.gc();
            System.runFinalization();
            System.gc();
            uri = Uri.parse(MediaStore.Images.Media.insertImage(resolver, path, title, description));
        }
        return uri;
    }

    public static Bitmap decodeSampled(Uri imageUri, int sampleSize) throws IOException {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inTempStorage = new byte[16384];
        opts.inSampleSize = sampleSize;
        InputStream in = resolver.openInputStream(imageUri);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
        in.close();
        return bitmap;
    }

    /**
     * Bounds-only decode; the flag is reset so the returned options, with outWidth and outHeight
     * filled, can feed a full decode.
     */
    public static BitmapFactory.Options decodeBounds(Uri imageUri) throws IOException {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        InputStream in = resolver.openInputStream(imageUri);
        BitmapFactory.decodeStream(in, null, opts);
        in.close();
        opts.inJustDecodeBounds = false;
        return opts;
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;

        // Halve both sides while each half still meets the request. Example: 4000x3000 for
        // 1000x700 halves to 2000x1500, then 1000x750, and stops because 500 < 1000, returning 4.
        while (width / 2 >= reqWidth && height / 2 >= reqHeight) {
            width /= 2;
            height /= 2;
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * Returns a new bitmap turned 90 degrees clockwise; the unit scale keeps its size, and the
     * original is not recycled.
     */
    public static Bitmap rotate(Bitmap original) {
        Bitmap outputBitmap;
        // create a matrix object
        Matrix matrix = new Matrix();
        // set scale of matrix
        matrix.postScale(1.0f, 1.0f);
        // rotate matrix by 90 degrees
        matrix.postRotate(90.0f);
        // create a bitmap with matrix settings
        outputBitmap = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
        return outputBitmap;
    }

    public static Bitmap recycle(Bitmap bitmap) {
        if (bitmap != null) {
            bitmap.recycle();
        }
        return null;
    }

    /**
     * Fits the decoded picture to width x height. It is kept as is if smaller on both sides,
     * centered on a transparent canvas of that size if smaller on one, and otherwise scaled to
     * cover and center-cropped. The result is compressed at the given quality into a new temp
     * file.
     */
    public static File writeScaledTempFile(InputStream pictureInputStream, int width, int height, int quality, Bitmap.CompressFormat compressFormat, int sampleSize) throws IOException {
        File tempFile = null;
        Bitmap originalBitmap = null;
        Bitmap scaledBitmap = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inTempStorage = new byte[16384];
            opts.inSampleSize = sampleSize;

            originalBitmap = BitmapFactory.decodeStream(pictureInputStream, null, opts);
            if (originalBitmap == null) {
                throw new IOException("Unable to decode the picture");
            }
            Matrix matrix = new Matrix();

            // calculate difference between bitmap and desired width
            int variance = originalBitmap.getWidth() - width;
            int varianceHeight = originalBitmap.getHeight() - height;

            if (variance < 0 && varianceHeight < 0) {
                scaledBitmap = originalBitmap;
            } else if (variance < 0 || varianceHeight < 0) {

                // Example: 300x500 into 400x400 gives variances -100 and 100, so srcRect is
                // (0,50,300,450) and dstRect (50,0,350,400). The middle 300x400 band is drawn
                // unscaled in the middle of the canvas.
                int left = Math.max(0, variance / 2);
                int top = Math.max(0, varianceHeight / 2);

                Rect srcRect = new Rect(left, top,
                        Math.min(width, originalBitmap.getWidth()) + left,
                        Math.min(height, originalBitmap.getHeight()) + top);

                int xOffset = (width - srcRect.width()) / 2;
                int yOffset = (height - srcRect.height()) / 2;

                Rect dstRect = new Rect(xOffset, yOffset, width - xOffset, height - yOffset);
                scaledBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(scaledBitmap);
                c.drawBitmap(originalBitmap, srcRect, dstRect, null);

            } else {
                float scale;
                // Scale so the picture covers the target. Example: 1200x800 into 300x300 has ratio
                // 1.5 > 1, so scale = 300/800 = 0.375, giving 450x300; xOffset 75 then crops the
                // middle 300x300.
                if ((float) originalBitmap.getWidth() / originalBitmap.getHeight() > (float) width / height) {
                    // width is bigger
                    scale = (float) height / originalBitmap.getHeight();
                } else {
                    // height is bigger
                    scale = (float) width / originalBitmap.getWidth();
                }
                // Factors from 0.9 to 1 inclusive skip scaling; the crop then takes the centered
                // target-size area of the unscaled bitmap.
                if (scale < .9F || scale > 1F) {
                    matrix.setScale(scale, scale);
                } else {
                    matrix = null;
                }

                scaledBitmap = matrix != null
                        ? Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, false)
                        : originalBitmap;

                int xOffset = Math.max(0, (scaledBitmap.getWidth() - width));
                int yOffset = Math.max(0, (scaledBitmap.getHeight() - height));

                xOffset = xOffset / 2; // center the picture
                yOffset = yOffset / 2;

                Bitmap cropped = Bitmap.createBitmap(scaledBitmap, xOffset, yOffset, width, height);
                // createBitmap may hand back its source, so the intermediate is recycled only when
                // it is neither the original nor the crop.
                if (scaledBitmap != originalBitmap && scaledBitmap != cropped) {
                    Bitmaps.recycle(scaledBitmap);
                }
                scaledBitmap = cropped;
            }

            // PNG format gets a png suffix; every other format gets jpg.
            tempFile = File.createTempFile("Image-", "." + (compressFormat == Bitmap.CompressFormat.PNG ? ".png" : ".jpg"));
            FileOutputStream tmpOut = new FileOutputStream(tempFile);
            scaledBitmap.compress(compressFormat, quality, tmpOut);
            tmpOut.close();
            return tempFile;
        } finally {
            // Runs after the file is written or on failure: it frees the result unless that is the
            // original, then frees the original; the returned File is unaffected.
            if (scaledBitmap != originalBitmap) {
                Bitmaps.recycle(scaledBitmap);
            }
            Bitmaps.recycle(originalBitmap);
        }
    }
}
