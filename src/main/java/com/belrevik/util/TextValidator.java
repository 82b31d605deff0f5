package com.belrevik.util;

import android.util.Patterns;

public final class TextValidator {
    private TextValidator() {
    }

    /** Whether the text is an e-mail address. */
    public static boolean isValid(CharSequence text) {
        return Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }
}
