/*
 * Stores and reads per-recipient delivery state for messages, keyed by message UUID and user name.
 * Callers insert rows and change statuses on a database they pass in, while updateStatuses wraps
 * the undeliverable mark in its own transaction. Status codes 0, 30, 50, 60 and 250 are counted by
 * queryDeliveryCounts and turned into text by statusLabel.
 */
package com.belrevik.igotchat.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.belrevik.igotchat.R;
import com.belrevik.igotchat.core.App;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.UUID;

public final class MessageRecipientDao {
    public static final Uri contentUri = Uri.withAppendedPath(App.CONTENT_URI, "MessageRecipient");

    public static void insertRecipient(SQLiteDatabase db, ContentValues values) {
        db.insert("MessageRecipient", null, values);
    }

    public static Cursor queryRecipients(UUID uuid) {
        // The LEFT JOIN keeps recipients who are not friends, with null FriendlyName and
        // ContactURI.
        return App.chatDatabase.rawQuery("SELECT   mr.UserName AS Username,   mr.Status AS Status,   mr.EventTimeUTC AS EventTimeUTC,   f.FriendlyName AS FriendlyName,   f.contactURI AS ContactURI FROM [MessageRecipient] mr LEFT JOIN [Friend] f ON mr.UserName = f.UserName WHERE mr.MessageUUID = ? ORDER BY mr.UserName ", uuid);
    }

    public static Cursor queryDeliveryCounts(LinkedList uuids) {
        String inClause;
        // Null or empty input substitutes an empty string into the IN clause.
        if (uuids == null || uuids.size() == 0) {
            inClause = "";
        } else {
            StringBuffer buffer = new StringBuffer();
            Iterator it = uuids.iterator();
            while (it.hasNext()) {
                Object uuid = it.next();
                // Each UUID is appended with a leading comma and double quotes: for u1 and u2 the
                // buffer reads ,"u1","u2", and substring(1) drops the first comma.
                buffer.append(',').append('\"').append(uuid.toString()).append('\"');
            }
            inClause = buffer.toString().substring(1);
        }
        // Per message, codes 30 and 50 both count as Delivered, 60 as Read, 250 as Undeliverable
        // and 0 as Unknown, while Total counts every recipient row whatever its status.
        return App.chatDatabase.rawQuery(String.format("SELECT  m._id,  m.ThreadID,  m.Status,  m.UUID,  SUM(CASE mr.Status WHEN   0 THEN 1 ELSE 0 END) AS Unknown,  SUM(CASE mr.Status WHEN  30 THEN 1 WHEN  50 THEN 1 ELSE 0 END) AS Delivered,  SUM(CASE mr.Status WHEN  60 THEN 1 ELSE 0 END) AS Read,  SUM(CASE mr.Status WHEN 250 THEN 1 ELSE 0 END) AS Undeliverable,  COUNT(*) AS Total FROM  \t[MessageRecipient] mr JOIN     [Message] m ON (mr.MessageUUID = m.UUID) WHERE \tmr.MessageUUID IN (%s) GROUP BY m._id, m.ThreadID, m.Status, m.UUID ORDER BY m._id, m.ThreadID, m.Status", new Object[]{inClause}));
    }

    public static void updateStatuses(UUID messageId, Collection ids) {
        SQLiteDatabase db = App.chatDatabase.getWritableDatabase();
        // endTransaction in the finally block rolls the updates back unless
        // setTransactionSuccessful was reached.
        db.beginTransaction();
        try {
            updateStatus(db, messageId, 250, ids);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static void updateStatus(SQLiteDatabase db, UUID messageUuid, int status, Collection userIds) {
        // One ContentValues with a single timestamp is reused, so every listed recipient gets the
        // same EventTimeUTC. Elements of userIds must be Strings.
        ContentValues cv = new ContentValues(4);
        cv.put("EventTimeUTC", Long.valueOf(System.currentTimeMillis()));
        cv.put("Status", Integer.valueOf(status));
        Iterator it = userIds.iterator();
        while (it.hasNext()) {
            String userName = (String) it.next();
            db.update("MessageRecipient", cv, "[MessageUUID] = ? AND [Username] = ?", new String[]{messageUuid.toString(), userName});
        }
    }

    public static void updateStatusIfLower(SQLiteDatabase db, UUID messageId, String userName, long eventTime, int status) {
        Object[] objArr = new Object[5];
        objArr[0] = Integer.valueOf(status);
        objArr[1] = Long.valueOf(eventTime);
        objArr[2] = messageId;
        objArr[3] = userName;
        objArr[4] = Integer.valueOf(status);
        // Status is bound twice, as the new value and in Status<?, so a status only rises: a 30
        // arriving after 60 leaves the row unchanged.
        db.execSQL("UPDATE [MessageRecipient] SET [Status] = ?, [EventTimeUTC]=? WHERE [MessageUUID]=? AND [UserName]=? AND [Status]<?", objArr);
    }

    public static String statusLabel(Context context, int status) {
        switch (status) {
            case 0:
                return context.getString(R.string.msg_status_unknown);
            case 30:
                return context.getString(R.string.msg_status_push_notified);
            case 50:
                return context.getString(R.string.msg_status_delivered);
            case 60:
                return context.getString(R.string.msg_status_read);
            case 250:
                return context.getString(R.string.msg_status_undeliverable);
            default:
                // Codes outside the five known ones yield null.
                return null;
        }
    }
}
