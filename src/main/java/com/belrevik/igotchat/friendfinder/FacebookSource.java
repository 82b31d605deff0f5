/*
 * Friend source entry for Facebook matching; it reuses the base FriendFinderActivity intent and
 * only adds the extra source set to facebook.
 */
package com.belrevik.igotchat.friendfinder;

import android.content.Context;
import android.content.Intent;

import com.belrevik.igotchat.R;

public final class FacebookSource extends FriendSource {

    public FacebookSource() {
        super("Facebook", 
                "Locate users matching your friends in Facebook.",
                R.drawable.facebook);
    }

    @Override
    public final Intent createIntent(Context context) {
        return super.createIntent(context).putExtra("source", "facebook");
    }
}
