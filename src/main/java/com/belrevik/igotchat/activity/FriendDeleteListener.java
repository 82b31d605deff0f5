/*
 * Handles a delete-confirmation dialog. Only on the positive button does it start a
 * FriendsDeleteTask, with the single friend id when one was given or with an empty array when it
 * is null. Other buttons do nothing.
 */
package com.belrevik.igotchat.activity;

import android.content.Context;
import android.content.DialogInterface;

final class FriendDeleteListener implements DialogInterface.OnClickListener {

    private FriendsListActivity activity;
    private final Context context;
    private final Long friendId;

    FriendDeleteListener(FriendsListActivity activity, Context context, Long friendId) {
        this.activity = activity;
        this.context = context;
        this.friendId = friendId;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        if (which == DialogInterface.BUTTON_POSITIVE) {
            FriendsDeleteTask task = new FriendsDeleteTask(activity, context);

            if (friendId != null) {
                task.execute(new Long[]{friendId});
            } else {
                task.execute(new Long[0]);
            }
        }
    }
}
