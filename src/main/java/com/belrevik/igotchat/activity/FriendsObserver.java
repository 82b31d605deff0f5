/*
 * Content observer that reloads FriendsListActivity's friend list on every change notification.
 * Its Handler is bound to the looper of the thread that builds the observer.
 */
package com.belrevik.igotchat.activity;

import android.database.ContentObserver;
import android.os.Handler;

public final class FriendsObserver extends ContentObserver {
    private FriendsListActivity activity;

    public FriendsObserver(FriendsListActivity activity) {
        super(new Handler());
        this.activity = activity;
    }

    @Override
    public final void onChange(boolean selfChange) {
        activity.loadFriends();
    }
}
