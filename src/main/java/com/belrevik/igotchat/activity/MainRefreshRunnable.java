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
    // The profile observer may be unset, in which case nothing is refreshed.
    if (activity.profileObserver != null) {
      activity.profileObserver.checkProfileState();
    }
  }
}
