/* Stand-in for the social SDK's sign-in listener (see com.social.client.SocialClient). */
package com.social.client;

import android.os.Bundle;

public interface DialogListener {
    /** Signed in. */
    void onComplete(Bundle values);

    /** The service reported an error. */
    void onServiceError(ServiceError error);

    /** The sign-in dialog or its transport failed. */
    void onError(DialogError error);

    /** Cancelled. */
    void onCancel();
}
