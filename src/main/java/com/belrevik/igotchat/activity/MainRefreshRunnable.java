package com.belrevik.igotchat.activity;

final class MainRefreshRunnable
  implements Runnable
{
  private MainActivity activity;
  
  MainRefreshRunnable(MainActivity activity)
  {
    this.activity = activity;
  }
  
  public final void run()
  {
    // The refresher may be unset, in which case nothing is refreshed.
    if (activity.refresher != null) {
      activity.refresher.refresh();
    }
  }
}
