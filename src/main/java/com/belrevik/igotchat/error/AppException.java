/*
 * Base exception that carries an integer error code and resolves its user-facing message lazily.
 * getLocalizedMessage passes the application context to the overridable getErrorMessage, so
 * subclasses only override that method to map their codes to strings.
 */
package com.belrevik.igotchat.error;

import android.content.Context;

import com.belrevik.igotchat.R;
import com.belrevik.igotchat.core.App;

public class AppException extends Exception {
	@SuppressWarnings("unused")
	private static String className = AppException.class.getSimpleName();

	protected int errorCode;

	public AppException(final int errorCode) {
		this.errorCode = errorCode;
	}

	public final int getErrorCode() {
		return errorCode;
	}

	@Override
    public String getLocalizedMessage() {
        return getErrorMessage(App.instance.getApplicationContext());
    }

	/**
	 * Generic message shared by every code that subclasses do not map.
	 */
	protected String getErrorMessage(final Context context) {
		return context.getString(R.string.ex_app);
	}

}
