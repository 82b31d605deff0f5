/*
 * Loads the active message threads off the main thread, sorts them with ThreadComparator and gives
 * them to a ConversationListActivity's adapter. The header progress indicator is shown before the
 * load and hidden after it. The activity is held through a weak reference. Both UI callbacks do
 * nothing if the activity has been collected or is finishing, or if the task was cancelled.
 */
package com.belrevik.igotchat.activity;

import android.os.AsyncTask;

import com.belrevik.util.ContactSorter;
import com.belrevik.android.Logger;
import com.belrevik.igotchat.core.App;
import com.belrevik.igotchat.message.ChatException;
import com.belrevik.igotchat.message.ThreadComparator;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

final class ConversationLoadTask
  extends AsyncTask
{
  private final WeakReference activityRef;
  
  ConversationLoadTask(WeakReference activityRef)
  {
    this.activityRef = activityRef;
  }
  
  protected final Object doInBackground(Object... params) {
    return loadConversations();
  }
  
  protected final void onPostExecute(Object result)
  {
    LinkedList items = (LinkedList)result;
    super.onPostExecute(items);
    ConversationListActivity activity = 
      (ConversationListActivity)activityRef.get();
    // The list replaces the adapter's items outright, so the view is invalidated rather than just
    // told of a change.
    if ((activity != null) && (!isCancelled()) && (!activity.isFinishing())) {
      activity.adapter.setItems(items);
      activity.adapter.notifyDataSetInvalidated();
      activity.header.setProgressVisible(false);
    }
  }
  
  protected final void onPreExecute()
  {
    super.onPreExecute();
    ConversationListActivity activity = 
      (ConversationListActivity)activityRef.get();
    if ((activity != null) && (!isCancelled()) && (!activity.isFinishing())) {
      activity.header.setProgressVisible(true);
    }
  }
  
  private static LinkedList loadConversations()
  {
    try
    {
      LinkedList items = App.getStore().getActiveThreads();
      ContactSorter.sort(items, new ThreadComparator());
      return items; } catch (ChatException ex) {
      // The ChatException is logged and rethrown unchecked, so a failed load ends the task with an
      // exception and onPostExecute gets no list.
      Logger.error(ex);
      throw new RuntimeException(ex);
    }
  }
}
