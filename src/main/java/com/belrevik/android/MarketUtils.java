/*
 * Static helpers that build Intents for viewing an app's market page, picking a gallery image,
 * capturing a photo into a given file and sharing plain text, plus a check that some activity can
 * handle an Intent before it is started.
 */
package com.belrevik.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/** Intents for the market, the gallery, the camera and sharing. */
public class MarketUtils {
    /**
     * Every member is static, so there is no state to set up; the constructor is protected rather
     * than private, so the class can still be subclassed.
     */
    protected MarketUtils() {
    }

    public static Intent getMarketIntent(String packageName) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
    }

    public static boolean isIntentAvailable(Context ctx, Intent intent) {
        // MATCH_DEFAULT_ONLY keeps only activities that accept the default category, which are the
        // ones startActivity can resolve, so true means the start should not fail for lack of a
        // handler.
        return !ctx.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    public static Intent createGalleryIntent() {
        return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    public static Intent createCaptureIntent(File output) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
        return intent;
    }

    public static Intent createShareIntent(String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The subject is optional: with null, only EXTRA_TEXT is sent.
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        return intent;
    }
}
