package com.belrevik.android;

import android.util.Log;

/**
 * Logs messages to the android debugging system.
 * 
 */
public final class Logger
{

  /**
   * Outputs a string to the log.
   * 
   * @param s
   */
  public static void debug(final String s, final Object... args)
  {
    // The message goes through String.format, so a literal '%' must be written as "%%".
    Log.d("iGotChat", String.format(s, args));
  }

  /**
   * Outputs a warning to the log.
   * 
   * @param s
   */
  public static void warn(final String s, final Object... args)
  {
    Log.w("iGotChat", String.format(s, args));
  }

  /**
   * Outputs a exception to the log.
   * 
   * @param e
   */
  public static void warnException(final Throwable e)
  {
    // getMessage() may be null; the throwable is passed as well so its stack trace is logged.
    Log.w("iGotChat", e.getMessage(), e);
  }

  /**
   * Outputs a exception to the log.
   * 
   * @param e
   */
  public static void error(final Throwable e)
  {
    Log.e("iGotChat", e.getMessage(), e);
  }

  /**
   * Outputs info.
   * 
   * @param format
   * @param args
   */
  public static void info(final String format, final Object... args)
  {
    Log.i("iGotChat", String.format(format, args));
  }
}
