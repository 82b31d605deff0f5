/*
 * Deletes groups in the background for a GroupListActivity. It then hides the header progress,
 * reloads the group list and shows a short "done" toast. The progress indicator is shown before
 * the work starts.
 */
package com.belrevik.igotchat.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.belrevik.igotchat.R;
import com.belrevik.igotchat.message.Group;

final class GroupMembersTask extends AsyncTask
{
  // Deletes the given groups, or all groups when none are given.
  protected final Object doInBackground(Object... params)
  {
    Long[] ids = (Long[])params;
    
    if (ids == null || ids.length == 0) {
      Group.deleteAll();
    }
    else {
      for (Long id : ids) {
        Group.delete(id);
      }
    }
    // The result is the number of ids passed in, so deleting every group reports 0.
    return ids.length;
  }
  
  protected final void onPostExecute(Object result)
  {
    super.onPostExecute((Integer)result);
    activity.header.setProgressVisible(false);
    activity.loadGroups();
    Toast.makeText(context, R.string.msg_done, Toast.LENGTH_SHORT).show();
  }
  
  private GroupListActivity activity;
  private Context context;
  
  public GroupMembersTask(GroupListActivity activity, Context context) { this.activity = activity;
    // Only the application context is kept, and the final toast uses it.
    this.context = context.getApplicationContext();
  }
  
  protected final void onPreExecute() {
    super.onPreExecute();
    activity.header.setProgressVisible(true);
  }
}
