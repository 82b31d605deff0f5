/*
 * Loads every stored friend in the background and marks as selected those whose user name is among
 * the strings passed to execute. It then hands the list to a weakly held GroupFriendActivity. The
 * header progress indicator is shown before the load and hidden after it.
 */
package com.belrevik.igotchat.activity;

import android.database.Cursor;
import android.os.AsyncTask;

import com.belrevik.igotchat.database.FriendDao;
import com.belrevik.igotchat.message.Friend;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

final class GroupFriendLoadTask extends AsyncTask
{
  protected final Object doInBackground(Object... params)
  {
    // The cast requires that the caller passed a String[] to execute, not loose Object arguments.
    return loadSelectableFriends((String[])params);
  }
  
  protected final void onPostExecute(Object result)
  {
    LinkedList items = (LinkedList)result;
    GroupFriendActivity activity = (GroupFriendActivity)activityRef.get();
    if ((activity != null) && (!isCancelled()) && (!activity.isFinishing())) {
      activity.showFriends(items);
      activity.header.setProgressVisible(false);
    }
  }
  
  public GroupFriendLoadTask(WeakReference activityRef) {
    this.activityRef = activityRef;
  }
  
  private final WeakReference activityRef;
  protected final void onPreExecute() {
    super.onPreExecute();
    GroupFriendActivity activity = (GroupFriendActivity)activityRef.get();
    if ((activity != null) && (!isCancelled())) {
      activity.header.setProgressVisible(true);
    }
  }
  
  // Loads all friends, marking those whose user name is among the given ones as selected.
  private static LinkedList loadSelectableFriends(String... selected) {
    // The names are copied into a list so each row can be tested with contains; an empty array
    // leaves every friend unselected.
    LinkedList names = new LinkedList();
    for (String name : selected) {
      names.add(name);
    }
    LinkedList items = new LinkedList();
    Cursor cursor = FriendDao.queryAll();
    try {
      for (boolean ok = cursor.moveToFirst(); ok; ok = cursor.moveToNext()) {
        Friend item = new Friend(cursor);
        items.add(item);
        // contains compares with equals, so the match is exact and case-sensitive.
        item.setSelected(names.contains(item.userName));
      }
      return items;
    }
    finally {
      // The cursor is closed even if building a Friend from a row throws.
      cursor.close();
    }
  }
}
