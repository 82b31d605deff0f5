/*
 * File helpers for attachments. copyFromUri resolves a uri to a File through toFile. move tries a
 * rename first, then falls back to copyFile followed by a delete.
 */
package com.belrevik.util;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {
    private FileUtils() {
    }

    /** The file behind a file:// uri; no copy is made. */
    public static File copyFromUri(Uri uri) throws IOException {
        File file = toFile(uri);
        // Only the path of the uri is checked, so a missing file fails here and not later.
        if (!file.exists()) {
            throw new FileNotFoundException(file.getPath());
        }
        return file;
    }

    public static void copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                byte[] buffer = new byte[8192];
                int n;
                // read returns -1 at the end of the stream, which ends the loop. A non-empty
                // buffer never gives 0.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                // The nested finally blocks close out and then in, even when a read or a write
                // throws.
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /** Moves src to dst, replacing dst and making its folder, and returns dst. */
    public static File move(File src, File dst) throws IOException {
        dst.getParentFile().mkdirs();
        // Any old dst is removed first, so both the rename and the copy replace it.
        dst.delete();
        // renameTo can fail, for example across file systems. The copy then moves the bytes, and
        // src is deleted only after copyFile has returned without throwing.
        if (!src.renameTo(dst)) {
            copyFile(src, dst);
            src.delete();
        }
        return dst;
    }

    public static File toFile(Uri uri) {
        // The scheme and authority are ignored, and only the path is used.
        return new File(uri.getPath());
    }
}
