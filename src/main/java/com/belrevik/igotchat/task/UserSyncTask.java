package com.belrevik.igotchat.task;

import android.content.Intent;
import android.os.AsyncTask;

import com.belrevik.android.Logger;
import com.belrevik.igotchat.core.App;
import com.belrevik.igotchat.message.ChatMessage;

import java.util.LinkedList;

/**
 * Marks each given ChatMessage as read in the background. It collects the distinct thread ids in
 * first-seen order and dispatches them to App.notifier with code 5. After completion it broadcasts
 * the user-sync action.
 */
public final class UserSyncTask extends AsyncTask {

    @Override
    protected final Object doInBackground(Object... params) {
        // The parameters are cast to ChatMessage[], so the task must be started with a ChatMessage
        // array.
        return syncUsers((ChatMessage[])params);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Intent sync = new Intent("com.belrevik.igotchat.action.sync.user");
        App.instance.sendBroadcast(sync);
    }

    private static Void syncUsers(ChatMessage... messages) {

        LinkedList<Long> ids = new LinkedList<Long>();
        for (ChatMessage msg : messages) {
            try {
                msg.markAsRead();
                Long threadId = msg.getThreadId();
                // Duplicates are skipped, e.g. messages in threads 7, 7 and 9 give [7, 9].
                if (! ids.contains(threadId)) {
                    ids.add(threadId);
                }
            } catch (Exception ex) {
                // A failing message is logged and skipped; if it fails in markAsRead, its thread
                // id is not added.
                Logger.error(ex);
            }
        }

        App.notifier.dispatchMessage(5, ids);
        return null;
    }
}
