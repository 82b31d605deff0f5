package com.belrevik.android;

import android.view.View;
import android.widget.ProgressBar;

import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A singleton class that tracks progress bars by tag.
 * 
 */
public final class ProgressTracker
{
  private static ProgressTracker instance = null;

  private ConcurrentHashMap barsByTag = new ConcurrentHashMap();
  private ConcurrentHashMap progressByTag = new ConcurrentHashMap();

  /**
   * Gets the singleton instance.
   * 
   * @return The singleton instance.
   */
  public static ProgressTracker getInstance()
  {
    if (instance == null)
    {
      instance = new ProgressTracker();
    }

    return instance;
  }

  /**
   * Sets the progress.
   * 
   * @param tag
   * @param progress
   */
  public final void setProgress(final String tag, final int progress)
  {
    // Stored even with no bar attached, so a bar attached later picks up the last value.
    progressByTag.put(tag, progress);

    // apply to existing
    final LinkedList bars = (LinkedList) barsByTag.get(tag);
    if (bars != null)
    {
      for (final Object o : bars)
      {
        applyProgress(tag, (ProgressBar) o, progress);
      }
    }
  }

  private static void applyProgress(final String tag, final ProgressBar bar, final int progress)
  {
    // A bar whose tag was changed to another tag is skipped, even while still in this tag's list.
    if (tag.equals(bar.getTag()))
    {
      // 100 counts as finished: the bar is hidden but still receives the value.
      if (progress == 100)
      {
        bar.setVisibility(View.INVISIBLE);
      }
      else if (bar.getVisibility() != View.VISIBLE)
      {
        bar.setVisibility(View.VISIBLE);
      }

      bar.setProgress(progress);
    }
  }

  /**
   * Attaches a progress bar to this tracker.
   * 
   * @param bar
   * @param tag
   */
  public final void attach(final ProgressBar bar, final String tag)
  {
    bar.setTag(tag);

    LinkedList bars = (LinkedList) barsByTag.get(tag);
    if (bars == null)
    {
      bars = new LinkedList();
      barsByTag.put(tag, bars);
    }

    // Attaching the same bar twice keeps a single entry.
    if (!bars.contains(bar))
    {
      bars.add(bar);
    }

    // set the current value
    final Integer progress = (Integer) progressByTag.get(tag);
    if (progress != null)
    {
      applyProgress(tag, bar, progress);
    }
    else
    {
      // With no progress recorded for the tag, the bar starts hidden at 0.
      bar.setVisibility(View.INVISIBLE);
      bar.setProgress(0);
    }
  }

  /**
   * Detaches a progress bar specified by {@code tag}.
   * 
   * @param bar
   * @param tag
   */
  public final void detach(final ProgressBar bar, final String tag)
  {
    // Nothing changes unless the bar still carries this tag.
    if (tag.equals(bar.getTag()))
    {
      bar.setTag(null);

      final LinkedList bars = (LinkedList) barsByTag.get(tag);
      if (bars != null)
      {
        bars.remove(bar);
      }
    }
  }
}
