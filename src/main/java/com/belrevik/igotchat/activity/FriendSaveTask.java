/*
 * Saves a Friend in the background for a weakly held FriendActivity and reports the outcome on the
 * UI thread. A friend with a null id is first looked up on the server. An empty answer sets
 * notExists and skips the save, while an unreachable server sets unconfirmed and saves anyway. On
 * success, the task shows a toast, sets the result intent and finishes the activity. On failure,
 * the error goes to the user-name field or to a toast. Loading is switched on before the work and
 * switched off after it, unless the activity is finishing.
 */
package com.belrevik.igotchat.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.belrevik.android.Logger;
import com.belrevik.igotchat.R;
import com.belrevik.igotchat.config.ApiRequests;
import com.belrevik.igotchat.core.App;
import com.belrevik.igotchat.core.IntentFactory;
import com.belrevik.igotchat.database.FriendDao;
import com.belrevik.igotchat.error.ApiException;
import com.belrevik.igotchat.error.AppException;
import com.belrevik.igotchat.error.ReachabilityException;
import com.belrevik.igotchat.message.Friend;

import java.lang.ref.WeakReference;

final class FriendSaveTask extends AsyncTask
{
  private final Friend friend;
  private final WeakReference activityRef;
  /**
   * Both flags are set by saveFriend on the worker thread and read afterwards in onPostExecute.
   */
  private boolean unconfirmed = false;  private boolean notExists = false;
  
  protected final Object doInBackground(Object... params) {
    return saveFriend();
  }
  
  protected final void onPostExecute(Object result) {
    // A null result only means nothing was thrown; notExists is checked on its own because that
    // case also returns null.
    Exception error = (Exception)result;
    FriendActivity activity = (FriendActivity)activityRef.get();
    if ((activity != null) && (!isCancelled())) {
      try {
        if ((error == null) && (!notExists)) {
          String msg = String.format("%s Saved.", friend.userName);
          if (unconfirmed) {
            msg = msg.concat("  Unable to confirm User exists.");
          }
          Toast.makeText(App.instance, msg, Toast.LENGTH_LONG).show();
          
          // The result intent opens the saved friend.
          activity.setResult(Activity.RESULT_OK, IntentFactory.createViewFriendIntent(friend.id));
          activity.finish();
        }
        else if (notExists) {
          activity.userName.setError("Username does not exist");
        }
        else if ((error instanceof ApiException)) {
          activity.userName.setError(error.getLocalizedMessage());
        }
        else if ((error instanceof AppException)) {
          Toast.makeText(App.instance, 
            error.getLocalizedMessage(), 
            1).show();
        }
        else {
          // Any other exception is treated as unexpected: it is logged, shown as a generic error
          // and reported together with the friend.
          Logger.error(error);
          Toast.makeText(App.instance, 
            R.string.error_unexpected, 
            1).show();
          App.reportError(error, friend);
        }
      }
      finally {
        // This runs even if a branch above throws. It is skipped once finish() has been called.
        if (!activity.isFinishing()) activity.setLoading(false);
      }
    }
  }
  
  public FriendSaveTask(Friend friend, WeakReference activityRef) {
    this.friend = friend;
    this.activityRef = activityRef;
  }
  
  protected final void onPreExecute() {
    super.onPreExecute();
    FriendActivity activity = (FriendActivity)activityRef.get();
    if ((activity != null) && (!isCancelled())) {
      activity.setLoading(true);
    }
  }
  
  // New friends are first looked up on the server to confirm the user name.
  private Exception saveFriend()
  {
    Exception result = null;
    try
    {
      if (friend.id == null)
      {
        try {
          // Failures other than ReachabilityException in this chain reach the outer catch and
          // become the returned error.
          String confirmedUserName = ApiRequests.findUserRequest(friend.userName).execute().response.getUserName();
          // A null or empty confirmed name means the server knows no such user.
          if ((confirmedUserName != null) && (confirmedUserName.length() > 0)) {
            // The server's spelling replaces the name that was typed.
            friend.userName = confirmedUserName;
          }
          else
          {
            notExists = true;
          }
        }
        catch (ReachabilityException ex)
        {
          // If the server cannot be reached, the friend is still saved, and the success toast adds
          // a note that the user could not be confirmed.
          unconfirmed = true;
        }
      }
      
      if (!notExists) {
        FriendDao.saveFriend(friend);
      }
    }
    catch (Exception ex)
    {
      // Any failure, including one from the save itself, is returned instead of thrown, so
      // onPostExecute can choose how to show it.
      result = ex;
    }
    return result;
  }
}
