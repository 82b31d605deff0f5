/*
 * Reads and writes friend rows through the app-wide chatDatabase. Each deletion removes
 * GroupFriend links before friend rows, then rebuilds FriendNameCache and notifies the friend and
 * thread content URIs so observers reload. saveFriend inserts or updates depending on whether the
 * Friend already has an id. Each query method hands its open cursor to the caller to close.
 */
package com.belrevik.igotchat.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.belrevik.util.IoUtils;
import com.belrevik.igotchat.core.App;
import com.belrevik.igotchat.message.Friend;

public final class FriendDao {
    public static final Uri friendUri = Uri.withAppendedPath(App.CONTENT_URI, "[FRIEND]");

    public static final void deleteFriend(long friendId) {
        // Group links go first so no membership row is left pointing at a removed friend id.
        App.chatDatabase.deleteWhere("GROUPFRIEND", "FriendID=?", new Object[]{Long.valueOf(friendId)});
        App.chatDatabase.deleteById("[FRIEND]", friendId);
        FriendNameCache.reset();
        App.notifyChanged(friendUri);
        App.notifyChanged(ThreadUris.contentUri);
    }

    public static void deleteAllFriends() {
        App.chatDatabase.execSql("DELETE FROM [GroupFriend]");
        App.chatDatabase.execSql(String.format("DELETE FROM %s", new Object[]{"[FRIEND]"}));
        FriendNameCache.reset();
        App.notifyChanged(friendUri);
        App.notifyChanged(ThreadUris.contentUri);
    }

    public static Long findIdByUserName(String userName) {
        // IoUtils.readLong reads the id from the cursor; isBlocked treats a null result from it as
        // no matching row.
        Cursor c = App.chatDatabase.query("[FRIEND]", new String[]{"_id"}, "UserName".concat("=?"), new Object[]{userName});
        return IoUtils.readLong(c);
    }

    public static boolean isBlocked(String userName) {
        // Formats to [UserName]=? AND [Block]=1, so only the user name is bound as an argument.
        String condition = String.format("[%s]=? AND [%s]=1", new Object[]{"UserName", "Block"});
        Cursor c = App.chatDatabase.query("[FRIEND]", new String[]{"_id"}, condition, new Object[]{userName});
        return IoUtils.readLong(c) != null;
    }

    public static void saveFriend(Friend f) {
        ContentValues values = new ContentValues();
        values.put("UserName", f.userName);
        values.put("FriendlyName", f.friendlyName);
        values.put("Block", Boolean.valueOf(f.blocked));
        if (f.contactUri == null) {
            values.putNull("ContactURI");
        } else {
            values.put("ContactURI", f.contactUri.toString());
        }
        // An existing id means update that row. Otherwise the new row id from insert is written
        // back into f.id, so saving the same object twice updates rather than inserting again.
        if (f.id != null) {
            values.put("_id", Long.valueOf(f.id.longValue()));
            App.chatDatabase.update("[FRIEND]", f.id.longValue(), values);
        } else {
            f.id = App.chatDatabase.insert("[FRIEND]", values);
        }
        // reset() clears the cache before reloading, so a name freed by an edit drops out.
        FriendNameCache.reset();
    }

    public static Cursor queryById(Long friendId) {
        return App.chatDatabase.query("[FRIEND]", null, "[_id]=?", new Object[]{friendId});
    }

    public static final Cursor queryAll() {
        return App.chatDatabase.queryFull("[FRIEND]", null, null, null, "UserName");
    }

    public static final Cursor queryGroupMembership(long groupId) {
        // The LEFT JOIN keeps every friend, with GroupFriend columns null for those not in the
        // given group, so one cursor shows membership for all friends.
        return App.chatDatabase.rawQuery("SELECT * FROM [Friend] f LEFT JOIN [GroupFriend] gf ON (f._id = gf.FriendID AND gf.GroupID = ?)", groupId);
    }

    public static final Cursor queryByGroup(long groupId) {
        return App.chatDatabase.queryFull("[FRIEND]", null, "_id IN (SELECT FriendID FROM [GroupFriend] WHERE GroupID=?)", new Object[]{Long.valueOf(groupId)}, "UserName");
    }
}
