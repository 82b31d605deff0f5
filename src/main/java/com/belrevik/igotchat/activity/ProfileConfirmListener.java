/*
 * Dialog click handler that saves the profile only when the positive button is pressed; every
 * other button does nothing.
 */
package com.belrevik.igotchat.activity;

import android.content.DialogInterface;

final class ProfileConfirmListener implements DialogInterface.OnClickListener {

    private ProfileActivity profile;

    ProfileConfirmListener(ProfileActivity profile) {
        this.profile = profile;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        if (which == DialogInterface.BUTTON_POSITIVE) {
            profile.saveProfile();
        }
    }
}
