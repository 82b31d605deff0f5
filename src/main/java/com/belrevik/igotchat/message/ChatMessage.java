/*
 * Represents one chat message, built either from a MESSAGE table row or fresh for a sender, and
 * carries it between memory and the database. Direction is 0 when the sender is the current user
 * and 1 otherwise, and it decides the uuid, the unread flag and how the send time is handled. A
 * thread id must be set through setThreadId before getThreadUri, getFullUri or toContentValues can
 * be used. The first assignment also moves an image thumbnail into that thread's folder.
 * markAsRead, setStatus and updateAttachmentPath write their changes straight to the database, and
 * the notification getters shape their text by the user's detail level.
 */
package com.belrevik.igotchat.message;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.belrevik.android.Logger;
import com.belrevik.igotchat.R;
import com.belrevik.igotchat.core.App;
import com.belrevik.igotchat.core.AppPaths;
import com.belrevik.igotchat.database.FriendNameCache;
import com.belrevik.igotchat.database.MessageRecipientDao;
import com.belrevik.igotchat.database.MessageStatusSync;
import com.belrevik.igotchat.database.ThreadUris;
import com.belrevik.util.DateUtils;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.LinkedList;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class ChatMessage
{
    /**
     * Content uri for the MESSAGE table under the app's content root.
     */
    public static final Uri messageUri = Uri.withAppendedPath(App.CONTENT_URI, "MESSAGE");
    /**
     * Display names indexed by attachment type. They are loaded when the class is initialised, so
     * App.instance must exist by then.
     */
    public static final String[] attachmentTypeNames = App.instance
            .getResources().getStringArray(R.array.attachment_type_name);
    private Attachment attachment = null;
    public Long id;
    public UUID uuid;
    public UUID replyUuid;
    protected Long threadId;
    private long lastUpdatedMillis;
    public Date sentTime;
    public String senderUserName;
    public boolean unread;
    public int status;
    public String statusInfo;
    private String text;
    public int attachmentType;
    public int direction;

    /**
     * Out-of-range types, negatives included, fall back to entry 0; for example, type 5 against a
     * 3-entry array gives entry 0.
     */
    private static Object attachmentTypeName(int type) {
        if ((type >= 0) && (type < attachmentTypeNames.length)) {
            return attachmentTypeNames[type];
        }

        return attachmentTypeNames[0];
    }

    /**
     * Replaces every #Sender# with the sender's display name. Null text, or text without the tag,
     * is returned unchanged.
     */
    public static String replaceSenderTag(String text, String sender) {
        if ((text != null) && (text.contains("#Sender#"))) {
            String name = FriendNameCache.toDisplayName(sender);
            return text.replace("#Sender#", name);
        }
        return text;
    }

    /**
     * Reads every column by name from the cursor's current row. Only ReplyUUID and ThreadID are
     * checked for NULL.
     */
    public ChatMessage(Cursor cursor)
    {
        id = Long.valueOf(cursor.getLong(cursor.getColumnIndex("_id")));
        uuid = UUID.fromString(cursor.getString(cursor.getColumnIndex("UUID")));
        int replyColIdx = cursor.getColumnIndex("ReplyUUID");
        replyUuid = cursor.isNull(replyColIdx) ? null : UUID.fromString(cursor.getString(replyColIdx));
        int threadColIdx = cursor.getColumnIndex("ThreadID");
        threadId = cursor.isNull(threadColIdx) ? null : Long.valueOf(cursor.getLong(threadColIdx));
        lastUpdatedMillis = cursor.getLong(cursor.getColumnIndex("LastUpdatedMillis"));
        sentTime = new Date(cursor.getLong(cursor.getColumnIndex("SentTimeUTC")));
        senderUserName = cursor.getString(cursor.getColumnIndex("SenderUserName"));
        unread = (cursor.getInt(cursor.getColumnIndex("IsUnRead")) > 0);
        status = cursor.getInt(cursor.getColumnIndex("Status"));
        statusInfo = cursor.getString(cursor.getColumnIndex("StatusInfo"));
        text = cursor.getString(cursor.getColumnIndex("MessageText"));

        attachmentType = cursor.getInt(cursor.getColumnIndex("AttachmentType"));
        // AttachmentJSON is read only for a positive AttachmentType.
        if (attachmentType > 0) {
            String jsonAttach = cursor.getString(cursor.getColumnIndex("AttachmentJSON"));
            try {
                attachment = Attachment.fromJson(attachmentType, new JSONObject(jsonAttach), false);
            } catch (JSONException e) {
                status = -1;
                statusInfo = App.instance.getString(R.string.error_message_unrecognizable_attachment);
            }
        }
        // The comparison ignores case, so names that differ only in letter case still give
        // direction 0.
        direction = User.requireCurrent().userName.equalsIgnoreCase(senderUserName) ? 0 : 1;
    }

    /**
     * Builds an unsaved message with lastUpdatedMillis 0. An incoming message (direction 1) starts
     * unread, and only an outgoing one gets a random uuid here. An incoming one needs its uuid set
     * before getUri, getThumbFile or toContentValues are called.
     */
    public ChatMessage(String senderUserName) {
        this.senderUserName = senderUserName;

        lastUpdatedMillis = 0L;
        direction = User.requireCurrent().userName.equalsIgnoreCase(senderUserName) ? 0 : 1;
        unread = (direction == 1);
        if (direction == 0)
            uuid = UUID.randomUUID();
    }

    public final String getDisplayText() {
        return replaceSenderTag(text, senderUserName);
    }

    /**
     * Reverse of getDisplayText: every occurrence of the sender's display name in the text becomes
     * #Sender#.
     */
    public final String getTemplateText() {
        String displayName = FriendNameCache.toDisplayName(senderUserName);
        return (text != null) ? text.replace(displayName, "#Sender#") : text;
    }

    public final String getText() {
        return text;
    }

    public final void setText(String text) {
        this.text = text;
    }

    /**
     * Keyed by uuid under the recipient table's uri, so it needs no thread id, only a uuid.
     */
    public final Uri getUri() {
        return Uri.withAppendedPath(MessageRecipientDao.contentUri, uuid.toString());
    }

    public final Uri getFullUri() {
        return Uri.withAppendedPath(getThreadUri(), uuid.toString());
    }

    /**
     * Throws instead of building a uri without a thread id.
     */
    public final Uri getThreadUri() {
        if (threadId == null) {
            throw new IllegalStateException("Thread has not been assigned");
        }
        return Uri.withAppendedPath(ThreadUris.contentUri, threadId.toString());
    }

    /**
     * Messages sent today show only the time; older ones show the date.
     */
    public final String getSentTimeText() {
        Date sent = sentTime;
        return DateUtils.isToday(sent) ? DateUtils.formatTime(sent) : DateUtils.formatDate(sent);
    }

    public final synchronized Long getThreadId() {
        return threadId;
    }

    /**
     * A null id is refused with a RuntimeException.
     */
    public final synchronized void setThreadId(Long threadId) {
        if (threadId == null) {
            throw new RuntimeException("ChatMessage: Can't set Thread to Null");
        }
        // Only on the first assignment, for an image attachment that already has a thumbnail uri,
        // is the thumbnail moved to threadsDir/<threadId>/<uuid>.thumb, the same path getThumbFile
        // builds. A later reassignment does not move the file.
        if ((this.threadId == null) && (attachment != null)) {
            if ((attachmentType == Attachment.TYPE_IMAGE) && (attachment.getUri() != null)) {
                ((ImageAttachment) attachment).saveThumb(new File(String.format("%s/%d/%s.thumb", new Object[]{
                        AppPaths.threadsDir.getAbsolutePath(), threadId, uuid.toString()})));
            }
        }
        this.threadId = threadId;
    }

    /**
     * True only for an incoming image that has not failed (status not negative) and whose image
     * uri is still null. finishDownload is what sets that uri.
     */
    public final boolean isPendingThumb() {
        if ((attachment != null) && (direction == 1)) {
            if (!(attachment instanceof ImageAttachment))
                return false;
            if (status < 0)
                return false;
            if (((ImageAttachment) attachment).getImageUri() == null)
                return true;
        }

        return false;
    }

    /**
     * Clears the flag in memory first. Then one transaction updates the row, records status 60 for
     * the current user through MessageRecipientDao and passes the uuid to MessageStatusSync. If
     * any step throws, endTransaction runs without setTransactionSuccessful and the database
     * changes are rolled back.
     */
    public final void markAsRead() {
        ContentValues values = new ContentValues(1);
        unread = false;
        values.put("IsUnRead", Boolean.valueOf(false));

        SQLiteDatabase db = App.chatDatabase.getWritableDatabase();

        db.beginTransaction();
        try {
            db.update("MESSAGE", values, "_id" + "=?", new String[] {
                id.toString()
            });

            LinkedList list = new LinkedList();
            list.add(User.requireCurrent().userName);
            MessageRecipientDao.updateStatus(db, uuid, 60, list);

            list = new LinkedList();
            list.add(uuid);
            MessageStatusSync.updateStatuses(list);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // Runs after the transaction has ended. A missing or non-live thread is only logged, so
        // the row can already be marked read while the thread's unread count is left as it was.
        try {
            App.getStore().getThread(getThreadId()).decrementUnread();
        } catch (ChatException e) {
            Logger.error(e);
        }
        // Adds a server_notification row with entity type 1 and action 2 for this uuid, stamped
        // with the current time.
        ContentValues notification = new ContentValues(4);
        notification.put("entity_type", Integer.valueOf(1));
        notification.put("action", Integer.valueOf(2));
        notification.put("entity_id", uuid.toString());
        notification.put("timestamp", System.currentTimeMillis());

        App.chatDatabase.insert("server_notification", notification);
    }

    public final void setSentTimeFromString(String sentDate) {
        // A value shorter than 20 characters loses its last character and gains .000Z; for
        // example, a 19-character value ending in Z becomes 23 characters long.
        if (sentDate.length() < 20) {
            sentDate = sentDate.substring(0, sentDate.length() - 1) + ".000Z";
        }
        try {
            sentTime = DateUtils.parse(sentDate);
            // A send time later than now is clamped to the current time.
            sentTime.setTime(Math.min(sentTime.getTime(), System
                    .currentTimeMillis()));
        } catch (ParseException e) {
            // An unparseable value is logged and replaced with the current time instead of
            // failing.
            Logger.warn("Unparseable date - " + sentDate);
            sentTime = new Date();
        }
    }

    /**
     * Sets sentTime to now for an own message (an incoming one keeps the server's time) and status
     * to 0 before building the values. Throws when no thread is assigned.
     */
    public final ContentValues toContentValues() {
        if (threadId == null) {
            throw new IllegalStateException("Thread is not assigned");
        }
        if (direction == 0 || sentTime == null) sentTime = new Date();
        status = 0;

        ContentValues values = new ContentValues(10);
        values.put("ThreadID", threadId);
        values.put("UUID", uuid.toString());
        // ReplyUUID is added only when set, so the column is left out rather than given a null.
        if (replyUuid != null) {
            values.put("ReplyUUID", replyUuid.toString());
        }
        values.put("SenderUserName", senderUserName);
        values.put("MessageText", text);

        values.put("SentTimeUTC", sentTime.getTime());
        values.put("IsUnRead", Boolean.valueOf(unread));

        values.put("AttachmentType", attachmentType);
        // AttachmentJSON is written only for a positive attachment type; attachment must be
        // non-null then.
        if (attachmentType > 0) {
            try {
                // toJson rethrows JSONException unchecked
                if (false) {
                    throw (JSONException) null;
                }
                values.put("AttachmentJSON", attachment.toJson(false).toString());
            } catch (JSONException e) {
                // On failure, Status -1 is written to the row, but the error text goes only into
                // the statusInfo field, because StatusInfo is not put into these values.
                status = -1;
                statusInfo = App.instance.getString(R.string.error_message_unrecognizable_attachment);
            }
        }
        values.put("Status", status);
        return values;
    }

    /**
     * Accepts only an image attachment. The downloaded file goes to finishDownload together with
     * this message's thumbnail file. The refreshed attachment JSON, plus any warning text, is then
     * written to the row. Any failure writes Status -1 with an error text instead, and
     * LastUpdatedMillis is set in every case.
     */
    public final void updateAttachmentPath(String filepath) {
        if ((attachment == null) || (!(attachment instanceof ImageAttachment))) {
            throw new IllegalStateException("Message does not contain a File Attachment");
        }
        ContentValues values = new ContentValues(3);
        String statusInfo = null;
        try {
            // toJson rethrows JSONException unchecked
            if (false) {
                throw (JSONException) null;
            }
            ImageAttachment ia = (ImageAttachment) attachment;
            statusInfo = ia.finishDownload(filepath, getThumbFile());
            values.put("AttachmentJSON", ia.toJson(false).toString());
            if (statusInfo != null) values.put("StatusInfo", statusInfo);
        } catch (JSONException e) {
            values.put("Status", Integer.valueOf(-1));
            values.put("StatusInfo", App.instance.getString(R.string.error_message_unrecognizable_attachment));
        } catch (IOException e) {
            values.put("Status", Integer.valueOf(-1));
            values.put("StatusInfo", App.instance.getString(R.string.error_unexpected_filesystem));
        } catch (Exception e) {
            Logger.error(e);
            values.put("Status", Integer.valueOf(-1));
            values.put("StatusInfo", App.instance.getString(R.string.error_unexpected));
        }
        values.put("LastUpdatedMillis", Long.valueOf(System.currentTimeMillis()));
        App.chatDatabase.update("MESSAGE", id, values);
    }

    /**
     * Always writes status, info and LastUpdatedMillis, but dispatches notifier event 2 only when
     * the status number changed. For example, setting 3 when the status is already 3 writes the
     * row and returns false.
     */
    public final boolean setStatus(int status, String statusInfo) {
        boolean changed = status != this.status;
        this.status = status;
        this.statusInfo = statusInfo;

        ContentValues values = new ContentValues(3);
        values.put("Status", Integer.valueOf(this.status));
        values.put("StatusInfo", this.statusInfo);
        values.put("LastUpdatedMillis", Long.valueOf(System.currentTimeMillis()));
        App.chatDatabase.update("MESSAGE", id.longValue(), values);
        if (changed) {
            App.notifier.dispatchMessage(2, this);
        }
        return changed;
    }

    public final File getThumbFile() {
        // Without a thread id, the folder is 0, giving threadsDir/0/<uuid>.thumb.
        long tid = threadId == null ? 0 : threadId;
        return new File(String.format("%s/%d/%s.thumb", new Object[]{AppPaths.threadsDir.getAbsolutePath(), tid, uuid.toString()}));
    }

    /**
     * Keeps attachmentType in step with the attachment; a null argument throws when getType is
     * called.
     */
    public final void setAttachment(Attachment attachment) {
        this.attachment = attachment;
        attachmentType = attachment.getType();
    }

    public final Attachment getAttachment() {
        return attachment;
    }

    /**
     * Level 0 gives a generic line. Level 2 gives the sender and the message text. Any other level
     * gives the sender and the attachment type name.
     */
    public final String getNotificationText(User user) {
        String displayText;
        if (user.notificationDetailLevel == 0) {
            displayText = "You have unread messages";
        } else {
            String title = getNotificationTitle(user);
            if (user.notificationDetailLevel == 2) {
                displayText = String.format("%s:%s", title, getDisplayText());
            } else {
                displayText = String.format("%s has sent you a %s", title, attachmentTypeName(attachmentType));
            }
        }

        return displayText;
    }

    public final String getNotificationTitle(User user) {
        if (user.notificationDetailLevel == 0)
            return "You have unread messages";

        return FriendNameCache.toDisplayName(senderUserName);
    }

    public final String getNotificationSubtext(User user) {
        // Only detail level 2 has a subtext; every other level gets an empty string.
        if (user.notificationDetailLevel != 2)
            return "";

        // Empty or no text makes level 2 name the attachment type.
        if (text == null || text.length() == 0)
            return String.format("sent you a new %s", new Object[]{attachmentTypeName(attachmentType)});

        return getDisplayText();
    }

    @Override
    public final String toString() {
        return String.format("[ChatMessage] (id:%d, threadID:%d, text:%s, status:%d, from:%s)", new Object[]{id, threadId, text, Integer.valueOf(status), senderUserName});
    }

}
