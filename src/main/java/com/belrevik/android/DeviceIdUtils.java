package com.belrevik.android;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Device Id related utils.
 * 
 */
public final class DeviceIdUtils
{
  /**
   * Gets the telephony IMEI.
   * 
   * @param context
   * @return The telephony IMEI.
   */
  public static String getDeviceId(final Context context)
  {
    // "%s" turns a null device id into the string "null" instead of returning null.
    return String.format("%s", ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
  }
}
