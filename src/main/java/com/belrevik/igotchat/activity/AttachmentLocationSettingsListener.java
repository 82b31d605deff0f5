package com.belrevik.igotchat.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class AttachmentLocationSettingsListener implements DialogInterface.OnClickListener
{
  private AttachmentOptionsListener activity;
  private final Context context;
  
  AttachmentLocationSettingsListener(AttachmentOptionsListener activity, Context context) {
    this.activity = activity;
    this.context = context;
  }
  
  public final void onClick(DialogInterface dialog, int which)
  {
    // The positive button opens the system location settings; any other button does nothing here.
    if (which == DialogInterface.BUTTON_POSITIVE) {
      context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
  }
}
