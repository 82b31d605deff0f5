/*
 * Converts bound SQL arguments to strings and joins collections or arrays with a separator through
 * TextUtils.join.
 */
package com.belrevik.util;

import android.text.TextUtils;

import java.util.Collection;

/** Turns query arguments and name lists into the strings SQL and the server take. */
public final class SqlArgs {
    private SqlArgs() {
    }

    public static String[] toStringArray(Object[] args) {
        if (args == null) {
            // A null array stays null rather than becoming an empty one.
            return null;
        }
        String[] strings = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            // Null elements stay null and the rest use toString. For example, the Long 5 becomes
            // "5".
            strings[i] = args[i] == null ? null : args[i].toString();
        }
        return strings;
    }

    public static String join(Collection items, String sep) {
        return TextUtils.join(sep, items);
    }

    public static String join(Object[] items, String sep) {
        return TextUtils.join(sep, items);
    }
}
