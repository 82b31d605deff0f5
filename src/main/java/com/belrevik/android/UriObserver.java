package com.belrevik.android;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * A URI {@link ContentObserver}.
 * <p>
 * {@link #onChange(boolean)} is called when the content pointed to by the
 * {@link Uri} changes.
 * 
 */
public abstract class UriObserver extends ContentObserver
{
  /**
   * The tag used for logging.
   */
  private static final String tag = UriObserver.class.getSimpleName();

  private Uri uri;
  /**
   * Held weakly so the observer does not keep the context alive. Once it is collected, register
   * and unregister only log a warning.
   */
  private WeakReference contextRef;

  /**
   * Ctor.
   * 
   * @param uri
   * @param contxtRef
   * @param handler
   */
  public UriObserver(final Uri uri, final WeakReference contxtRef, final Handler handler)
  {
    super(handler);

    this.uri = uri;
    this.contextRef = contxtRef;
  }

  /**
   * @return the {@link #contextRef}.
   */
  private Context getContext()
  {
    return (Context) contextRef.get();
  }

  /**
   * Registers this.
   */
  public final void register()
  {
    final Context context = getContext();
    if (context == null)
    {
      Log.w(tag, "Unable to Register - Context is NULL");
    }
    else
    {
      // false: changes to descendants of the URI do not notify this observer.
      context.getContentResolver().registerContentObserver(uri, false, this);
    }
  }

  /**
   * Unregisters this.
   */
  public final void unregister()
  {
    final Context context = getContext();
    if (context == null)
    {
      Log.w(tag, "Unable to unregister - Context is NULL");
    }
    else
    {
      context.getContentResolver().unregisterContentObserver(this);
    }

    // Cleared even when the context was already gone. After this, register() cannot be used again
    // on this instance.
    uri = null;
    contextRef = null;
  }
}
