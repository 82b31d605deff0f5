/*
 * Handles a choice in the notification preview dialog. It closes the dialog, stores the chosen
 * index as the profile's notification detail level and shows that index's label from
 * notificationPreviewOptions.
 */
package com.belrevik.igotchat.activity;

import android.content.DialogInterface;

final class ProfileNotificationPreviewListener implements DialogInterface.OnClickListener {
  private ProfileActivity activity;
  
  ProfileNotificationPreviewListener(ProfileActivity activity) {
    this.activity = activity;
  }
  
  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    activity.profile.notificationDetailLevel = which;
    activity.notificationPreviewView.setText(ProfileActivity.notificationPreviewOptions[which]);
  }
}
