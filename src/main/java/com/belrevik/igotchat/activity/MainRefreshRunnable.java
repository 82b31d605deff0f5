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
    // The session check may be unset, in which case nothing is refreshed.
    if (activity.session != null) {
      activity.session.checkProfileState();
    }
  }
}
