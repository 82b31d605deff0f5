/*
 * Dialog click handler that, for any button, sets the ProfileActivity result to cancelled and
 * finishes it.
 */
package com.belrevik.igotchat.activity;

import android.app.Activity;
import android.content.DialogInterface;

final class ProfileCancelListener implements DialogInterface.OnClickListener {

    private ProfileActivity profile;

    ProfileCancelListener(ProfileActivity profile) {
        this.profile = profile;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        profile.setResult(Activity.RESULT_CANCELED);
        profile.finish();
    }
}
