/*
 * Recomputes the delivery status of a batch of messages from per-recipient counts and applies any
 * change to the message held in the app's store. A single cursor from MessageRecipientDao supplies
 * one row per message, and the loop reads each row by column index. Rows whose stored status is -1
 * are passed over. The finally block closes the cursor even if parsing a UUID or a store lookup
 * throws.
 */
package com.belrevik.igotchat.database;

import android.database.Cursor;

import com.belrevik.igotchat.message.ChatMessage;
import com.belrevik.igotchat.core.App;

import java.util.LinkedList;
import java.util.UUID;

public final class MessageStatusSync {

    @SuppressWarnings("unchecked")
    public static void updateStatuses(final LinkedList messageIds) {
        Cursor cursor = MessageRecipientDao.queryDeliveryCounts(messageIds);

        try {
            for (boolean hasRow = cursor.moveToFirst(); hasRow; hasRow = cursor.moveToNext()) {
                cursor.getLong(0);
                int previousStatusCode = cursor.getInt(2);

                // A stored status of -1 excludes the row from recomputation, so such messages keep
                // whatever status they have.
                if (previousStatusCode != -1) {
                    UUID messageId = UUID.fromString(cursor.getString(3));
                    int statusQueued = cursor.getInt(5);
                    int statusDelivered = cursor.getInt(6);
                    int statusFailed = cursor.getInt(7);
                    int recipients = cursor.getInt(8);
                    int statusCode;

                    // The order of these tests decides the result. With 3 recipients: 3 delivered
                    // gives 200; 2 delivered and 1 queued gives 100; 1 delivered, 0 queued and 2
                    // failed gives 20, because any delivery or queueing outranks failures; 3
                    // failed gives 210. Zero recipients with zero delivered also yields 200.
                    if (statusDelivered == recipients) {
                        statusCode = 200;
                    } else if (statusDelivered + statusQueued == recipients) {
                        statusCode = 100;
                    } else if (statusDelivered > 0 || statusQueued > 0) {
                        statusCode = 20;
                    } else if (statusFailed == recipients) {
                        statusCode = 210;
                    } else if (statusFailed > 0) {
                        statusCode = 2;
                    } else {
                        statusCode = 1;
                    }

                    // Only a changed status is written, and messages missing from the store are
                    // skipped.
                    if (statusCode != previousStatusCode) {
                        ChatMessage message = App.getStore().getMessage(messageId);
                        if (message != null) {
                            message.setStatus(statusCode, message.statusInfo);
                        }
                    }
                }
            }
        } finally {
            cursor.close();
        }
    }

}
