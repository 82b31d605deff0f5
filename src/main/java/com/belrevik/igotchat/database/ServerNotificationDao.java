/*
 * Maintains server_notification rows for entity type 1. It removes rows for an action and a list
 * of ids, and returns the stored ids for an action as one comma-separated string.
 */
package com.belrevik.igotchat.database;

import android.database.Cursor;

import com.belrevik.igotchat.core.App;

public final class ServerNotificationDao {
    public static void recordNotification(int action, String idList) {
        // The limit -1 keeps trailing empty strings, so "a,b," gives three ids, the last one
        // empty.
        String[] ids = idList.split(",", -1);
        StringBuilder placeholders = new StringBuilder();
        Object[] args = new Object[ids.length];
        for (int i = 0; i < ids.length; i++) {
            placeholders.append(i == 0 ? "?" : ",?");
            // ids are matched upper-cased
            args[i] = ids[i].toUpperCase();
        }
        // Type and action are formatted in as integers, while each id gets its own placeholder:
        // two ids give entity_id IN ( ?,? ).
        App.chatDatabase.deleteWhere("server_notification", String.format("%s=%d AND %s=%d AND %s IN ( %s )", new Object[]{"entity_type", Integer.valueOf(1), "action", Integer.valueOf(action), "entity_id", placeholders}), args);
    }

    public static String getEntityIds(int serverNotificationType) {
        Object[] selectionArgs = new Object[]{Integer.valueOf(1), Integer.valueOf(serverNotificationType)};
        StringBuffer sb = new StringBuffer();
        Cursor c = App.chatDatabase.query("server_notification", new String[]{"entity_id"}, "entity_type=? AND action=?", selectionArgs);
        try {
            boolean res = c.moveToFirst();
            while (res) {
                sb.append(c.getString(0)).append(',');
                res = c.moveToNext();
            }
        } finally {
            c.close();
        }
        int length = sb.length();
        // Rows x and y build "x,y,", and the trailing comma is cut; no rows give null.
        return length == 0 ? null : sb.toString().substring(0, length - 1);
    }
}
