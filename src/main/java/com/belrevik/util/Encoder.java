package com.belrevik.util;

import android.net.Uri;

public final class Encoder {
    private Encoder() {
    }

    /** Percent-encodes text as UTF-8 for one URL path segment; null gives "". */
    public static String encode(String s) {
        return s == null ? "" : Uri.encode(s);
    }
}
