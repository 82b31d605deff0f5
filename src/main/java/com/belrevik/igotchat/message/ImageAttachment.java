/*
 * Holds an image attachment: its byte size, the full image uri, a thumbnail uri, and a scaled copy
 * made for sending. It is built from a media store uri, from a captured file, or from stored JSON,
 * and toJson writes the same fields back. The two file-based constructors and finishDownload each
 * write a PNG thumbnail decoded from the image uri, so uri must be set before that step.
 * finishDownload checks the downloaded length against the expected size, then stores the image in
 * the media store or keeps the file, depending on the user's setting.
 */
package com.belrevik.igotchat.message;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.belrevik.android.Logger;
import com.belrevik.android.image.BitmapDecoder;
import com.belrevik.android.image.Bitmaps;
import com.belrevik.android.image.ResizeSpec;
import com.belrevik.igotchat.activity.ImageViewerActivity;
import com.belrevik.igotchat.core.App;
import com.belrevik.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class ImageAttachment extends Attachment
{
    private static Uri defaultIconUri = Uri.parse("android.resource://com.belrevik.igotchat/drawable/icon");
    private static final ResizeSpec bitmapLoader = new ResizeSpec();
    private File scaledFile = null;
    private long size;
    private Uri thumbUri;
    private Uri uri;

    /**
     * Size comes from the media store row, and so does the MIME type when mime is null. A uri with
     * no row throws IllegalStateException, and the cursor is still closed.
     */
    public ImageAttachment(Context context, Uri imageuri, String mime, File thumbFile)
            throws IOException
    {
        super(TYPE_IMAGE, mime);
        Cursor cursor =
                MediaStore.Images.Media.query(context.getContentResolver(), imageuri, new String[] {
                        "_size", "mime_type"
                });

        try
        {
            if(!cursor.moveToFirst())
            {
                throw new IllegalStateException(String.format(
                        "Invalid ImageURI specified - %s", new Object[] {
                            imageuri.toString()
                        }));
            }
            size = cursor.getLong(0);

            if(mime == null)
            {
                mimeType = cursor.getString(1);
            }
        }
        finally
        {
            cursor.close();
        }

        uri = imageuri;
        saveThumbnail(thumbFile);
    }

    /**
     * size is taken before the file is moved. With saveSentMediaToRoll on, the file is copied into
     * the media store and deleted. If that throws, the error is ignored and the file is moved into
     * the thread folder, named by the message's uuid with a jpg extension.
     */
    public ImageAttachment(File stream, String mime, ChatMessage m)
            throws IOException
    {
        super(TYPE_IMAGE, mime);
        size = stream.length();
        boolean savedToRoll = false;
        if (User.requireCurrent().saveSentMediaToRoll)
            try
            {
                uri = Bitmaps.saveToMediaStore(stream.getAbsolutePath(), "iGotChat Image", "iGotChat Image from camera");
                stream.delete();
                savedToRoll = true;
            }
            catch (Exception e)
            {
                // Do nothing - just in case backing up the image fails
            }

        if (!savedToRoll)
        {
            uri = Uri.fromFile(FileUtils.move(stream, App.createThreadFile(m.threadId, m.uuid, "jpg")));
        }

        saveThumbnail(m.getThumbFile());
    }

    /**
     * With toFile true, only MIME and size are read and both uris stay null. A missing size throws
     * JSONException; a missing MIME defaults to image/jpeg.
     */
    public ImageAttachment(JSONObject json, boolean toFile)
            throws JSONException
    {
        super(TYPE_IMAGE, json.optString("MIME", "image/jpeg"));

        size = json.getLong("size");

        if (!toFile)
        {
            if (json.has("uri"))
            {
                uri = Uri.parse(json.getString("uri"));
            }

            if (json.has("thumb"))
            {
                thumbUri = Uri.parse(json.getString("thumb"));
            }
        }
    }

    public final Uri getImageUri()
    {
        return uri;
    }

    @Override
    public final JSONObject toJson(boolean toFile) {
        try {
            JSONObject ret = super.toJson(toFile);
            // In the file form, size is the scaled copy's length once scaleImage has run,
            // otherwise the original size, and both uris are left out.
            ret.put("size", (toFile && scaledFile != null) ? scaledFile.length() : size);

            if (!toFile) {
                if (thumbUri != null) {
                    ret.put("thumb", thumbUri);
                }

                if (uri != null) {
                    ret.put("uri", uri.toString());
                }
            }

            return ret;
        } catch (Throwable t) {
            // A JSONException escapes unchecked through rethrowUnchecked, so this method declares
            // no checked exception.
            throw rethrowUnchecked(t);
        }
    }

    /**
     * The thumbnail display box is fixed at 96 by 96.
     */
    @Override
    public final int getWidth() {
        return 96;
    }

    /**
     * Returns the thumbnail uri; getImageUri gives the full image.
     */
    @Override
    public final Uri getUri() {
        return thumbUri;
    }

    @Override
    public final int getHeight() {
        return 96;
    }

    public final File getScaledFile() {
        return scaledFile;
    }

    @Override
    public final Intent toIntent() {
        Intent intent;

        // Gives null when there is no image. Content uris open in a viewer chosen by the system;
        // any other uri goes to ImageViewerActivity with ACTION_INSERT.
        if (uri == null) {
            intent = null;
        } else if (uri.toString().startsWith("content://")) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, mimeType);
        } else {
            intent = new Intent(Intent.ACTION_INSERT, uri,
                    App.instance.getApplicationContext(), ImageViewerActivity.class);
        }

        return intent;
    }

    /**
     * Moves the current thumbnail file to the given path and points thumbUri at it. On IOException
     * the old uri is kept and the error is only logged.
     */
    public final void saveThumb(File file) {
        try {

            FileUtils.move(FileUtils.toFile(thumbUri), file);
            thumbUri = Uri.fromFile(file);

        } catch (IOException ex) {
            Logger.error(ex);

        }
    }

    /**
     * Decodes a sampled bitmap from uri, writes it as a PNG and records the file as thumbUri.
     * Write errors are logged, not thrown, and the bitmap is recycled in every case.
     */
    private void saveThumbnail(File file) throws IOException {
        Bitmap bitmap = BitmapDecoder.decodeSampled(App.instance, uri, bitmapLoader);

        try {
            file.getParentFile().mkdirs();
            file.createNewFile();

            FileOutputStream fileoutputstream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileoutputstream);
            fileoutputstream.close();
            thumbUri = Uri.fromFile(file);
        } catch (IOException ioexception) {
            Logger.error(ioexception);
        } finally {
            BitmapDecoder.recycle(bitmap);

        }
    }

    /**
     * An image wider or taller than 800 is targeted at 800x600 in its own orientation. Landscape
     * keeps 800 wide; portrait or square swaps to 600x800, so 3000x4000 targets 600x800 at quality
     * 90, with a sample size from the bounds. Smaller images are re-encoded at their own size,
     * quality 100, sample 1. PNG MIME types stay PNG and all others become JPEG.
     */
    public final void scaleImage() {
        try {
            try {
                BitmapFactory.Options bitmapFactoryOptions = Bitmaps.decodeBounds(uri);
                InputStream inputStream = App.instance.getContentResolver().openInputStream(uri);
                Bitmap.CompressFormat compressFormat;
                int width = bitmapFactoryOptions.outWidth, height = bitmapFactoryOptions.outHeight;

                if (mimeType.endsWith("png")) {
                    compressFormat = Bitmap.CompressFormat.PNG;
                } else {
                    compressFormat = Bitmap.CompressFormat.JPEG;
                }
                try {
                    if (width > 800 || height > 800) {
                        int ix = 800;
                        int iy = 600;
                        if (width <= height) {
                            int itemp = ix;
                            ix = iy;
                            iy = itemp;
                        }
                        int quality = 90;
                        int sampleSize = Bitmaps.calculateInSampleSize(bitmapFactoryOptions, ix, iy);
                        scaledFile = Bitmaps.writeScaledTempFile(inputStream, ix, iy, quality, compressFormat, sampleSize);
                    } else {
                        scaledFile = Bitmaps.writeScaledTempFile(inputStream, width, height, 100, compressFormat, 1);
                    }
                } finally {
                    inputStream.close();
                }
            } catch (IOException e) {
                Logger.error(e);
                // Logged here, then passed on unchecked by the outer catch.
                throw e;
            }
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    public final String finishDownload(String path, File file) throws IOException {
        String warning = null;
        File downlaoded = new File(path);

        // A length that differs from the expected size, including 0 for a missing file, throws
        // before anything is moved.
        if (downlaoded.length() != size) {
            throw new IOException("download failed.");
        }
        if (User.requireCurrent().saveReceivedMediaToRoll) {
            try {
                uri = Bitmaps.saveToMediaStore(path, downlaoded.getName(), "");
                downlaoded.delete();
            } catch (Exception e) {
                uri = Uri.fromFile(downlaoded);
                warning = "Unable to save to SDCard.  Please verify it is available and has free space.";
            }
        } else {
            uri = Uri.fromFile(downlaoded);
        }
        saveThumbnail(file);
        return warning;
    }

    /**
     * The cast to a type variable is unchecked, so any Throwable, checked or not, is thrown as is.
     * The return type only lets callers write throw in front of the call.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
