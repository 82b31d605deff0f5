/*
 * Applies a pick from the received-bubble colour dialog. It closes the dialog and takes the
 * BalloonColor at the chosen position. That colour's value is stored in the profile, and its
 * background resource is shown on the received-bubble preview.
 */
package com.belrevik.igotchat.activity;

import android.content.DialogInterface;

import com.belrevik.igotchat.view.BalloonColor;
import com.belrevik.igotchat.view.BalloonColorAdapter;

final class ProfileReceivedColorListener implements DialogInterface.OnClickListener {
  private ProfileActivity activity;
  private final BalloonColorAdapter adapter;
  
  ProfileReceivedColorListener(ProfileActivity activity, BalloonColorAdapter adapter) {
    this.activity = activity;
    this.adapter = adapter;
  }
  
  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    // which is an adapter position, so the dialog must list this same adapter's items in the same
    // order.
    BalloonColor color = (BalloonColor)adapter.getItem(which);
    activity.profile.bubbleColorReceived = color.value;
    activity.bubbleReceivedView.setBackgroundResource(color.backgroundRes);
  }
}
