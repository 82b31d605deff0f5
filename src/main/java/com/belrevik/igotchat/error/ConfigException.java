/*
 * Maps configuration error codes to localized messages. By their resource names, codes 1, 12 and
 * 15 describe server-side problems and codes 200 to 203 describe client-side account or device
 * problems. Any other code gets the generic AppException message.
 */
package com.belrevik.igotchat.error;

import android.content.Context;

import com.belrevik.igotchat.R;

public final class ConfigException extends AppException {

    public ConfigException(final int reason) {
        super(reason);
    }

    /**
     * Codes are matched exactly, so 204 or 199 fall through to the default.
     */
    @Override
    protected final String getErrorMessage(final Context context) {
        String message;

        switch (errorCode) {
        case 1:
            message = context.getString(R.string.ex_config_server_invalid_user_id);
            break;
        case 12:
            message = context.getString(R.string.ex_config_server_email_unconfirmed);
            break;
        case 15:
            message = context.getString(R.string.ex_config_server_wrong_device);
            break;
        case 200:
            message = context.getString(R.string.ex_config_client_no_account);
            break;
        case 201:
            message = context.getString(R.string.ex_config_client_wrong_device);
            break;
        case 202:
            message = context.getString(R.string.ex_config_client_not_authenticated);
            break;
        case 203:
            message = context.getString(R.string.ex_config_client_deprecated);
            break;
        default:
            message = super.getErrorMessage(context);
            break;
        }

        return message;
    }

}
