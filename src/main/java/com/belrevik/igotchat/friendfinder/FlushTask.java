/*
 * Sends a MessageListAdapter's collected unread messages to a UserSyncTask as an array. The
 * pending list is swapped for a new one before the task starts, so messages bound afterwards go
 * into the next batch.
 */
package com.belrevik.igotchat.friendfinder;

import com.belrevik.igotchat.message.ChatMessage;
import com.belrevik.igotchat.task.UserSyncTask;

import java.util.LinkedList;

final class FlushTask implements Runnable {
    private final MessageListAdapter owner;

    FlushTask(MessageListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        LinkedList currentList = this.owner.pendingItems;
        this.owner.pendingItems = new LinkedList();
        new UserSyncTask().execute((ChatMessage[]) currentList.toArray(new ChatMessage[currentList.size()]));
    }
}
