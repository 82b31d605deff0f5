package com.belrevik.android;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * Launches a {@link #doWork(Intent)} wrapped with a {@link PowerManager.WakeLock}.
 * 
 */
public abstract class WakefulIntentService extends IntentService
{
  private static String wakeLockTag;
  /**
   * One lock shared by every subclass in the process.
   */
  private static PowerManager.WakeLock wakeLock = null;

  public WakefulIntentService(final String name)
  {
    super(name);
  }

  /**
   * Acquires a wakelock.
   * 
   * @param context
   */
  public static void acquireWakeLock(final Context context)
  {
    // The tag is built once, as the package name plus ".WIS", and must be set before getWakeLock
    // first creates the lock.
    if (wakeLockTag == null)
    {
      wakeLockTag = context.getApplicationContext().getPackageName() + ".WIS";
    }

    getWakeLock(context).acquire();
  }

  /**
   * Gets a {@link #wakeLock} using the {@link #wakeLockTag}
   * 
   * @param context
   * @return A {@link #wakeLock} using the {@link #wakeLockTag}
   */
  private static synchronized PowerManager.WakeLock getWakeLock(final Context context)
  {
    if (wakeLock == null)
    {
      final PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
      wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, wakeLockTag);
      // Reference counted, so each acquire needs exactly one matching release.
      wakeLock.setReferenceCounted(true);
    }

    return wakeLock;
  }

  @Override
  protected final void onHandleIntent(final Intent intent)
  {
    try
    {
      doWork(intent);
    }
    finally
    {
      // Released in finally so the count drops even when doWork throws.
      getWakeLock(this).release();
    }
  }

  protected abstract void doWork(final Intent intent);
}
