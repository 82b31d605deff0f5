/*
 * Holds the content URI that FriendDao notifies when thread listings must reload.
 */
package com.belrevik.igotchat.database;

import android.net.Uri;

import com.belrevik.igotchat.core.App;

public final class ThreadUris {
    public static final Uri contentUri = Uri.withAppendedPath(App.CONTENT_URI, "Thread");
}
