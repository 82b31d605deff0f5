package com.belrevik.igotchat.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

final class LocationSettingsListener2 implements DialogInterface.OnClickListener
{
  private AttachmentOptionsListener activity;
  private final Context context;
  
  LocationSettingsListener2(AttachmentOptionsListener activity, Context context) {
    this.activity = activity;
    this.context = context;
  }
  
  public final void onClick(DialogInterface dialog, int which)
  {
    // -1 is DialogInterface.BUTTON_POSITIVE, which opens the system location settings; any other
    // button does nothing here.
    if (which == -1) {
      Intent settings = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
      context.startActivity(settings);
    }
  }
}
