/*
 * Turns a numeric error code from the API into a localized message for the user. Codes without a
 * case fall back to the generic application message from AppException, including the gaps in the
 * listed set such as 1, 6, 9, 11, 12 and 15.
 */
package com.belrevik.igotchat.error;

import android.content.Context;

import com.belrevik.igotchat.R;

public final class ApiException extends AppException {

    public ApiException(int errorCode) {
        super(errorCode);
    }

    /**
     * Strings are looked up through the context passed in, which AppException.getLocalizedMessage
     * supplies from the application.
     */
    @Override
    protected final String getErrorMessage(final Context context) {
        String message;

        switch (errorCode) {
        case 0:
            message = context.getString(R.string.ex_api_unhandled);
            break;
        case 2:
            message = context.getString(R.string.ex_api_username_taken);
            break;
        case 3:
            message = context.getString(R.string.ex_api_already_blocked);
            break;
        case 4:
            message = context.getString(R.string.ex_api_search_too_big);
            break;
        case 5:
            message = context.getString(R.string.ex_api_no_valid_recipients);
            break;
        case 7:
            message = context.getString(R.string.ex_api_file_too_big);
            break;
        case 8:
            message = context.getString(R.string.ex_api_invalid_attachment);
            break;
        case 10:
            message = context.getString(R.string.ex_api_invalid_username);
            break;
        case 13:
            message = context.getString(R.string.ex_api_invalid_message);
            break;
        case 14:
            message = context.getString(R.string.ex_api_invalid_email);
            break;
        case 16:
            message = context.getString(R.string.ex_api_invalid_username_email_combo);
            break;
        case 17:
            message = context.getString(R.string.ex_api_username_and_email_taken);
            break;
        case 18:
            message = context.getString(R.string.ex_api_email_taken);
            break;
        // Any code not matched above, including negative ones and codes above 18, gets the base
        // class's generic text.
        default:
            message = super.getErrorMessage(context);
            break;
        }

        return message;
    }

}
