/* Stand-in for the social SDK's sign-in listener (see com.social.client.SocialClient). */
package com.a.a;

import android.os.Bundle;

public interface g {
    /** Signed in. */
    void a(Bundle values);

    /** The service reported an error. */
    void a(d error);

    /** The sign-in dialog or its transport failed. */
    void a(b error);

    /** Cancelled. */
    void a();
}
