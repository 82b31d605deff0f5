/*
 * Reloads the group list activity's groups whenever the observed content changes.
 */
package com.belrevik.igotchat.activity;

import android.database.ContentObserver;
import android.os.Handler;

public final class GroupListObserver extends ContentObserver {
    
    private GroupListActivity groupListActivity;
    
    public GroupListObserver(GroupListActivity groupListActivity) {
        // The Handler binds to the looper of the thread that constructs the observer, so onChange
        // runs on that thread.
        super(new Handler());
        this.groupListActivity = groupListActivity;
    }
    
    @Override
    public final void onChange(boolean selfChange) {
        groupListActivity.loadGroups();
    }
}
