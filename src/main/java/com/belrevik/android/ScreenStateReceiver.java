package com.belrevik.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Get screen state.
 * 
 * Note: this broadcast receiver needs to be explicitly registered. See
 * {@link #register(Context)}.
 * 
 */
public class ScreenStateReceiver extends BroadcastReceiver
{
  /**
   * The screen on/off actions are only delivered to receivers registered at runtime, which is why
   * register() exists.
   */
  private static final IntentFilter filter;

  static
  {
    filter = new IntentFilter();
    filter.addAction(Intent.ACTION_SCREEN_OFF);
    filter.addAction(Intent.ACTION_SCREEN_ON);
    filter.addAction(Intent.ACTION_USER_PRESENT);
  }

  /**
   * Both flags start true, so until the first broadcast arrives the screen counts as on and the
   * user as present.
   */
  private boolean screenOn = true;
  private boolean userPresent = true;

  /**
   * Gets the screen on/off state.
   * 
   * @return {@code true} if the screen is on.
   */
  public final boolean isScreenOn()
  {
    return screenOn;
  }

  /**
   * Gets the user present state.
   * 
   * @return {@code true} if the user is present (has unlocked the phone).
   */
  public final boolean isUserPresent()
  {
    return userPresent;
  }

  /**
   * Register this
   * 
   * @param context
   */
  public final void register(final Context context)
  {
    context.registerReceiver(this, filter);
  }

  @Override
  public void onReceive(final Context context, final Intent intent)
  {
    final String action = intent.getAction();
    if (Intent.ACTION_SCREEN_OFF.equals(action))
    {
      // Turning the screen off also clears presence. Turning it on again does not restore it; only
      // ACTION_USER_PRESENT does.
      screenOn = false;
      userPresent = false;
    }
    else if (Intent.ACTION_SCREEN_ON.equals(action))
    {
      screenOn = true;
    }
    else if (Intent.ACTION_USER_PRESENT.equals(action))
    {
      userPresent = true;
    }
  }
}
