/*
 * Calls verify on each Recipient passed to execute, in the background. It then tells the
 * MessageRecipientActivity's adapter to redraw, but only if the weakly held activity is still
 * there, it is not finishing and the task was not cancelled.
 */
package com.belrevik.igotchat.activity;

import android.os.AsyncTask;

import com.belrevik.igotchat.message.Recipient;

import java.lang.ref.WeakReference;

public final class RecipientUpdateTask extends AsyncTask
{
  public RecipientUpdateTask(MessageRecipientActivity activity)
  {
    activityRef = new WeakReference(activity);
  }
  
  private final WeakReference activityRef;
  protected final Object doInBackground(Object... params) {
    for (Object recipient : params) {
      ((Recipient) recipient).verify();
    }
    return null;
  }
  
  protected final void onPostExecute(Object result) {
    MessageRecipientActivity activity = (MessageRecipientActivity)activityRef.get();
    if ((!isCancelled()) && (activity != null) && (!activity.isFinishing())) {
      activity.adapter.notifyDataSetChanged();
    }
  }
}
