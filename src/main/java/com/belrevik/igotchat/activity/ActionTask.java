/*
 * Refreshes the User given as the first execute argument on a background thread and returns
 * nothing.
 */
package com.belrevik.igotchat.activity;

import android.os.AsyncTask;

import com.belrevik.igotchat.message.User;

final class ActionTask extends AsyncTask
{
  protected final Object doInBackground(Object... params) {
    ((User) params[0]).refresh();
    return null;
  }
}
