package com.belrevik.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/**
 * Utility functions for network.
 * 
 */
public final class NetworkUtils
{
  /**
   * Gets the connectivity manager.
   * 
   * @param context
   * @return The {@link ConnectivityManager}.
   */
  public static ConnectivityManager getConnectivityManager(final Context context)
  {
    return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
  }

  /**
   * Gets whether we are connected to the network.
   * 
   * @param context
   * @return {@code true} if the active network is connected.
   */
  public static boolean isConnected(final Context context)
  {
    final NetworkInfo info = getConnectivityManager(context).getActiveNetworkInfo();
    // No active network counts as not connected.
    return (info == null) ? false : info.isConnected();
  }

  /**
   * Checks if airplane mode is on.
   * 
   * @return {@code true} if it is.
   */
  public static boolean isAirplaneModeOn(final Context context)
  {
    // A missing setting reads as 0, meaning off; any nonzero value counts as on.
    return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
  }
}
