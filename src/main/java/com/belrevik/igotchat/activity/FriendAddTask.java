/*
 * Saves a batch of chosen FriendItem candidates as friends in the background. It then reports how
 * many were added in a toast and asks the FriendFinderActivity's adapter to re-flag existing
 * friends. A user name that FriendNameCache already knows is never saved again. The friendly name
 * is derived from the contact's display name.
 */
package com.belrevik.igotchat.activity;

import android.os.AsyncTask;
import android.widget.Toast;

import com.belrevik.igotchat.core.App;
import com.belrevik.igotchat.database.FriendDao;
import com.belrevik.igotchat.database.FriendNameCache;
import com.belrevik.igotchat.message.Friend;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

final class FriendAddTask extends AsyncTask
{
  /**
   * showDuplicateNote only appends a note to the final toast. The activity is held weakly, so a
   * running task does not keep it alive.
   */
  public FriendAddTask(FriendFinderActivity activity, boolean showDuplicateNote, LinkedList candidates)
  {
    this.showDuplicateNote = showDuplicateNote;
    activityRef = new WeakReference(activity);
    this.candidates = candidates;
  }
  
  private final WeakReference activityRef;
  private final LinkedList candidates;
  
  protected final Object doInBackground(Object... params)
  {
    int added = 0;
    Friend friend = new Friend();
    for (FriendItem item : (LinkedList<FriendItem>)candidates)
    {
      // One Friend object is reused for every candidate, so id is reset to null each time and no
      // id from an earlier save carries over.
      friend.id = null;
      friend.contactUri = item.friend.uri;
      friend.userName = item.name;
      
      // Unknown users are saved under a friendly name made unique by a number suffix
      if (!FriendNameCache.isKnownName(friend.userName))
      {
        // The loop stops at the first name that toUserName does not map to a user. Example: with
        // "Ann" taken, it tries "Ann - 2", then "Ann - 3", and so on.
        int ix = 1;
        String name = item.friend.displayName;
        while (FriendNameCache.toUserName(name) != null) {
          ix++;
          name = String.format("%s - %d", item.friend.displayName, ix);
        }
        
        friend.friendlyName = name;
        FriendDao.saveFriend(friend);
        added++;
      }
    }
    // Known users are skipped and not counted.
    return added;
  }
  


  private final boolean showDuplicateNote;
  
  protected final void onPostExecute(Object result)
  {
    Integer added = (Integer)result;
    super.onPostExecute(added);
    // The Integer count fills %d; for example, 3 gives "Added 3 new friends".
    String msg = String.format("Added %d new friends", added);
    if (showDuplicateNote) {
      msg = msg.concat(" NOTE: Some of the results selected were for the same User, please choose one to add.");
    }
    

    // Uses the application context with the long duration, so the toast shows even after the
    // activity closes.
    Toast.makeText(App.instance, msg, Toast.LENGTH_LONG).show();
    
    FriendFinderActivity activity = (FriendFinderActivity)activityRef.get();
    // The adapter is touched only while the task is not cancelled and the activity still exists
    // and is not finishing.
    if ((isCancelled()) || (activity == null) || (activity.isFinishing())) return;
    activity.adapter.flagExistingFriends();
  }
}
