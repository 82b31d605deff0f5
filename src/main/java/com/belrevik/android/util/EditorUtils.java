/*
 * Writes preference values so that null removes the key, other objects are stored as their
 * toString text, and Dates are stored as epoch milliseconds.
 */
package com.belrevik.android.util;

import android.content.SharedPreferences;

import java.util.Date;

public final class EditorUtils {

	public static void putValue(SharedPreferences.Editor editor, String key, Object value) {
		if (value == null) {
			editor.remove(key);
		} else {
			editor.putString(key, value.toString());
		}
	}

	/**
	 * Chosen when the argument's static type is Date; a Date passed as Object goes to the string
	 * overload instead.
	 */
	public static void putValue(SharedPreferences.Editor editor, String key, Date value) {
		if (value == null) {
			editor.remove(key);
		} else {
			editor.putLong(key, value.getTime());
		}
	}
}
