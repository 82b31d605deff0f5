package com.belrevik.util;

import android.webkit.MimeTypeMap;

public final class MimeTypes {
    private MimeTypes() {
    }

    /** The file extension, without a dot, for a MIME type; fallback when unknown. */
    public static String getExtension(String mimeType, String fallback) {
        if (mimeType == null) {
            return fallback;
        }
        String type = mimeType.toLowerCase();
        if (type.equals("image/jpg")) {
            type = "image/jpeg";
        }
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        return extension == null ? fallback : extension;
    }
}
