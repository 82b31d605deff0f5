/*
 * Applies a pick from the sent-bubble colour dialog. It closes the dialog and takes the
 * BalloonColor at the chosen position. That colour's value is stored in the profile, and its
 * background resource is shown on the sent-bubble preview.
 */
package com.belrevik.igotchat.activity;

import android.content.DialogInterface;

import com.belrevik.igotchat.view.BalloonColor;
import com.belrevik.igotchat.view.BalloonColorAdapter;

final class ProfileSentColorListener implements DialogInterface.OnClickListener
{
  private ProfileActivity activity;
  private final BalloonColorAdapter adapter;
  
  ProfileSentColorListener(ProfileActivity activity, BalloonColorAdapter adapter) {
    this.activity = activity;
    this.adapter = adapter;
  }
  
  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    // which is taken as a position in this adapter, so the dialog must list the adapter's items in
    // the same order.
    BalloonColor color = (BalloonColor)adapter.getItem(which);
    activity.profile.bubbleColorSent = color.value;
    activity.bubbleSentView.setBackgroundResource(color.backgroundRes);
  }
}
