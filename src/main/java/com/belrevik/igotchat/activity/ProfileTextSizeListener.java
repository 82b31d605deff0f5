/*
 * Applies a text size choice. The chosen index picks a value from textSizeValues, which is stored
 * in the profile. The label shown is then found by mapping that stored value back through
 * indexOfTextSize into textSizeNames.
 */
package com.belrevik.igotchat.activity;

import android.content.DialogInterface;

final class ProfileTextSizeListener implements DialogInterface.OnClickListener {
  private ProfileActivity activity;
  
  ProfileTextSizeListener(ProfileActivity activity) {
    this.activity = activity;
  }
  
  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    activity.profile.textSizeModifier = ProfileActivity.textSizeValues[which];
    activity.textSizeView.setText(ProfileActivity.textSizeNames[ProfileActivity.indexOfTextSize(activity.profile.textSizeModifier)]);
  }
}
