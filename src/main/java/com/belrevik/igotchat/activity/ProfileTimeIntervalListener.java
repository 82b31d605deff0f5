/*
 * Applies a time interval choice. It closes the dialog, stores the chosen index as the profile's
 * time interval mode and shows the matching label from timeIntervalNames.
 */
package com.belrevik.igotchat.activity;

import android.content.DialogInterface;

final class ProfileTimeIntervalListener implements DialogInterface.OnClickListener {
  private ProfileActivity activity;
  
  ProfileTimeIntervalListener(ProfileActivity activity) {
    this.activity = activity;
  }
  
  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    activity.profile.timeIntervalMode = which;
    activity.timeIntervalView.setText(ProfileActivity.timeIntervalNames[which]);
  }
}
