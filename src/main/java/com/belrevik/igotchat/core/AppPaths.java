/*
 * Holds file locations: a fixed external directory for temp files and two private app directories.
 * initDirs must run before threadsDir is read, because it is null until then.
 */
package com.belrevik.igotchat.core;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public final class AppPaths {
    public static final File SD_DIR                     = new File("/sdcard/igotchat/");

    public static File threadsDir = null;
    private static File tempDir = null;

    public static Uri faqUri = Uri.parse("http://www.messenger.example/Content/faqmobile.html");

    public static void initDirs(Context context) {
        // getDir creates the directory when it is absent.
        threadsDir = context.getDir("threads", Context.MODE_PRIVATE);
        tempDir = context.getDir("temp", Context.MODE_PRIVATE);
    }
}
