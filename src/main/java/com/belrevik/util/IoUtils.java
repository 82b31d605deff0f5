package com.belrevik.util;

import android.database.Cursor;

/** Cursor helpers; the read methods always close the cursor. */
public final class IoUtils {
    private IoUtils() {
    }

    public static void closeQuietly(Cursor c) {
        if (c != null) {
            try {
                c.close();
            } catch (RuntimeException e) {
                // nothing to do
            }
        }
    }

    /** Column 0 of the first row, or null when there is no row or the value is NULL. */
    public static Long readLong(Cursor c) {
        try {
            return c.moveToFirst() && !c.isNull(0) ? Long.valueOf(c.getLong(0)) : null;
        } finally {
            c.close();
        }
    }

    /** Column 0 of the first row, or null when there is no row. */
    public static String readFirstString(Cursor c) {
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }
}
