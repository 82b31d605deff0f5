/*
 * Describes one place to search for friends by name, description and icon resource. toString
 * returns the name for list display, and createIntent opens FriendFinderActivity, which subclasses
 * extend with their own extras.
 */
package com.belrevik.igotchat.friendfinder;

import android.content.Context;
import android.content.Intent;

import com.belrevik.igotchat.activity.FriendFinderActivity;

public class FriendSource {

    public final String name;

    public final String description;

    public final int iconResId;

    public FriendSource(String name, String description, int iconResId) {
        this.name = name;
        this.description = description;
        this.iconResId = iconResId;
    }

    @Override
    public String toString() {
        return this.name;
    }

    public Intent createIntent(Context context) {
        return new Intent(context, FriendFinderActivity.class);
    }
}
