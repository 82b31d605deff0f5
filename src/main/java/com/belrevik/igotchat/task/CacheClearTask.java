/*
 * Background task that reloads the friend name cache and the group name list, taking no parameters
 * and returning null.
 */
package com.belrevik.igotchat.task;

import android.os.AsyncTask;

import com.belrevik.igotchat.database.FriendNameCache;
import com.belrevik.igotchat.message.Group;

public final class CacheClearTask extends AsyncTask {

    @Override
    protected final Object doInBackground(Object... params) {

        FriendNameCache.load();
        Group.loadNames();
        return null;
    }
}
