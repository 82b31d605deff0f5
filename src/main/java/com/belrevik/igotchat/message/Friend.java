/*
 * Holds one friend row, plus a selection flag used by lists. A Friend is filled either from a
 * cursor the caller has already positioned, or by looking up an id through FriendDao and reading
 * the first row.
 */
package com.belrevik.igotchat.message;

import android.database.Cursor;
import android.net.Uri;

import com.belrevik.igotchat.database.FriendDao;

public final class Friend implements Selectable {
    public Long id = null;
    public String userName = "";
    public String friendlyName = "";
    public boolean blocked = false;

    private boolean selected = false;
    public Uri contactUri = null;

    /**
     * Checks only the scheme, ignoring case; a null uri gives false.
     */
    public static boolean isContentUri(Uri uri) {
        return (uri != null) && (uri.getScheme().equalsIgnoreCase("content"));
    }

    public Friend() {
    }

    /**
     * An id with no row throws IllegalStateException, and the cursor it opened is closed either
     * way.
     */
    public Friend(long uid) {
        Cursor fcursor = FriendDao.queryById(Long.valueOf(uid));
        try {
            if (!fcursor.moveToFirst()) {
                throw new IllegalStateException(String.format("Invalid ID [%d] specified for Friend", new Object[]{uid}));
            }

            readCursor(fcursor);
        } finally {
            fcursor.close();
        }
    }

    public Friend(Cursor friendCursor) {
        readCursor(friendCursor);
    }

    private void readCursor(Cursor friendCursor) {
        id = friendCursor.getLong(friendCursor.getColumnIndex("_id"));
        userName = friendCursor.getString(friendCursor.getColumnIndex("UserName"));
        friendlyName = friendCursor.getString(friendCursor.getColumnIndex("FriendlyName"));
        blocked = friendCursor.getInt(friendCursor.getColumnIndex("Block")) != 0;
        int contactIdx = friendCursor.getColumnIndex("ContactURI");
        // A NULL ContactURI leaves contactUri null.
        if (!friendCursor.isNull(contactIdx)) {
            contactUri = Uri.parse(friendCursor.getString(contactIdx));
        }
    }

    public final boolean isSelected() {
        return selected;
    }

    @Override
    public final void setSelected(boolean selected) {
        this.selected = selected;
    }
}
