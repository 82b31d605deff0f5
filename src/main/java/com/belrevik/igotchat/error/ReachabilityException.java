/*
 * Wraps a failure to reach the server, keeping the underlying throwable as its cause and mapping
 * codes 100 to 104 to localized messages. Other codes fall back to the generic AppException text.
 */
package com.belrevik.igotchat.error;

import android.content.Context;

import com.belrevik.igotchat.R;

public final class ReachabilityException extends AppException {
	
	public ReachabilityException(final int errorCode, final Throwable e) {
		super(errorCode);
		// The cause is set here because the superclass constructor takes no cause.
		initCause(e);
	}

    @Override
    protected final String getErrorMessage(final Context context) {
        String message;
        
        switch (errorCode) {
        case 100:
            message = context.getString(R.string.ex_reachability_network_unavail);
            break;
        case 101:
            message = context.getString(R.string.ex_reachability_maint_mode);
            break;
        case 102:
            message = context.getString(R.string.ex_reachability_unhandled);
            break;
        case 103:
            message = context.getString(R.string.ex_reachability_client_error);
            break;
        case 104:
            message = context.getString(R.string.ex_reachability_server_error);
            break;
        default:
            message = super.getErrorMessage(context);
            break;
        }

        return message;
    }

}
