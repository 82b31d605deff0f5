/*
 * Reads and writes chat threads, messages and their recipient rows through App.chatDatabase, using
 * SQL over the Thread, Message, MessageRecipient and server_notification tables. Each thread
 * carries a Status. loadThreads lists only Status 0, archiveThreads sets Status 1, and
 * purgeArchivedThreads deletes every Status 1 thread together with its messages and recipient
 * rows. saveMessage upserts the owning thread first, so the thread id exists before the message
 * row points at it, and does it all in one transaction. findMessagesByThread takes a cache from
 * the caller, so repeated loads reuse ChatMessage objects that have not yet been collected.
 */
package com.belrevik.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belrevik.util.ContactSorter;
import com.belrevik.igotchat.message.ChatMessage;
import com.belrevik.igotchat.message.DataAccessException;
import com.belrevik.igotchat.message.MessageList;
import com.belrevik.igotchat.message.MessageThread;
import com.belrevik.igotchat.message.Recipient;
import com.belrevik.igotchat.message.User;
import com.belrevik.igotchat.message.WrappedChatException;
import com.belrevik.igotchat.core.App;
import com.belrevik.igotchat.database.MessageRecipientDao;

import java.lang.ref.SoftReference;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;

public class MessageThreadDao {
	private static final String LOG_TAG = MessageThreadDao.class.getSimpleName();
	
	/**
	 * Returns the message whose UUID column matches, or null when no row matches; the cursor is
	 * closed even if the ChatMessage constructor throws.
	 */
	public static ChatMessage findMessage(UUID id) {
		ChatMessage msg = null;
		Cursor cursor = App.chatDatabase.query("[Message]", null, "UUID" + "=?", id.toString());
		try {
			if (cursor.moveToFirst())
				msg = new ChatMessage(cursor);
		} finally {
			cursor.close();
		}
		return msg;
	}
	
	/**
	 * Loads the threads whose status is 0, each with its number of unread messages.
	 */
	public static LinkedList loadThreads() throws WrappedChatException {
		LinkedList list = new LinkedList();
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT   t._id, t.RecipientsJSON, t.LastMessageUUID, t.LastMessageSentTimeUTC, t.LastMessageText, t.LastMessageSender, SUM(m.IsUnRead) ");
		// The inner join drops threads that have no message rows, and SUM over IsUnRead gives the
		// unread count for each thread.
		sql.append("FROM     Thread t JOIN ");
		sql.append("    Message m ON t._id = m.ThreadID ");
		sql.append("WHERE    t.Status = 0 ");
		sql.append("GROUP BY t._id, t.RecipientsJSON, t.LastMessageUUID, t.LastMessageSentTimeUTC, t.LastMessageText, t.LastMessageSender ");
		sql.append("ORDER BY t.Subject ");
		Cursor cursor = App.chatDatabase.rawQuery(sql.toString());
		try {
			boolean moreData = cursor.moveToFirst();
			while (moreData) {
				// Columns are read by their position in the SELECT list, so reordering that list
				// means changing these indexes. A malformed RecipientsJSON ends the load with a
				// WrappedChatException after the cursor is closed.
				MessageList names = MessageList.fromJson(cursor.getString(1));
				MessageThread thr = new MessageThread
					(cursor.getLong(0),
							UUID.fromString(cursor.getString(2)),
							new Date(cursor.getLong(3)),
							cursor.getString(4),
							cursor.getString(5),
							cursor.getInt(6), names);
				list.add(thr);
				moreData = cursor.moveToNext();
			}
		} catch (JSONException ex) {
			Log.e(LOG_TAG, ex.getMessage(), ex);
			throw new WrappedChatException(ex);
		} finally {
			cursor.close();
		}
		return list;
	}
	
	public static LinkedList findMessagesByThread(long threadId,
			ConcurrentHashMap cache) {
		LinkedList list = new LinkedList();
		Cursor cursor = App.chatDatabase.rawQuery(
			"SELECT * FROM [Message] WHERE [ThreadID] = ?", threadId);
		try {
			UUID id;
			ChatMessage msg = null;
			int keyIndex = cursor.getColumnIndex("UUID");
			boolean moreData = cursor.moveToFirst();
			while (moreData) {
				id = UUID.fromString(cursor.getString(keyIndex));
				// A key can still be present after its soft reference has been cleared. A missing
				// key and a cleared reference both lead to building the message from the row and
				// replacing the cache entry.
				if (cache.containsKey(id))
					msg = (ChatMessage) ((SoftReference) cache.get(id)).get();
				else
					msg = null;
				if (msg == null) {
					msg = new ChatMessage(cursor);
					cache.put(id, new SoftReference(msg));
				}
				list.add(msg);
				moreData = cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}
		return list;
	}
	
	/**
	 * Returns, in _id order, the UUIDs of the current user's own messages whose Status is 0 or -2.
	 */
	public static LinkedList findOutgoingUuids() {
		LinkedList list = new LinkedList();
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT [uuid] FROM   [Message] ");
		sql.append("WHERE  ([Status]=? OR [Status]=?) ");
		sql.append("AND [SenderUserName]=? ");
		sql.append("ORDER BY _id");
		Cursor cursor = App.chatDatabase.rawQuery(sql.toString(),
				0, -2, User.requireCurrent().userName);
		try {
			boolean moreData = cursor.moveToFirst();
			while (moreData) {
				list.add(UUID.fromString(cursor.getString(0)));
				moreData = cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}
		return list;
	}
	
	public static void saveThread(MessageThread thread) {
		// Writes the thread outside any transaction; upsertThread gives a new thread its row id.
		SQLiteDatabase db = App.chatDatabase.getWritableDatabase();
		upsertThread(db, thread);
	}
	
	private static void upsertThread(SQLiteDatabase db, MessageThread thread) {
		try {
			ContentValues values = new ContentValues();
			MessageList names = thread.getRecipientsCopy();
			values.put("LastMessageUUID", thread.getUuid().toString());
			values.put("Participants", names.getParticipantNames());
			values.put("Subject", thread.getLabel());
			values.put("RecipientsJSON", names.toJson());
			values.put("LastMessageText", thread.getLastMessageText());
			values.put("LastMessageSentTimeUTC", thread.getLastModified().getTime());
			values.put("LastMessageSender", thread.getCategory());
			// A null id means the thread has no row yet. Insert stores the new row id back on the
			// thread, so a second save updates the row instead of inserting again.
			if (thread.id == null)
				thread.id = db.insert("Thread", null, values);
			else
				db.update("Thread", values, "_id" + "=?",
						new String[] {thread.id.toString()});
		} catch (JSONException ex) {
			Log.e(LOG_TAG, ex.getMessage(), ex);
			// throwUnchecked always throws, so the leading throw only satisfies the compiler. With
			// T inferred as RuntimeException, the DataAccessException escapes without a throws
			// clause.
			throw MessageThreadDao.<RuntimeException>throwUnchecked(new DataAccessException(ex));
		}
	}
	
	public static void saveMessage(ChatMessage msg, MessageThread thread) {
		SQLiteDatabase db = App.chatDatabase.getWritableDatabase();
		// Everything below runs in one transaction. Unless setTransactionSuccessful is reached,
		// endTransaction rolls back the thread, message and recipient writes together.
		db.beginTransaction();
		try {
			thread.update(msg);
			MessageThreadDao.upsertThread(db, thread);
			// Must follow upsertThread, which assigns thread.id to a thread that was never stored.
			msg.setThreadId(thread.id);
			ContentValues values = msg.toContentValues();
			if (msg.id == null)
				msg.id = db.insert("MESSAGE", null, values);
			else
				db.update("MESSAGE", values, "_id" + "=?",
						new String[] {msg.id.toString()});
			// One ContentValues is reused for every recipient row. Only Username changes on each
			// loop turn, and Status is overwritten below for the extra row.
			values = new ContentValues(4);
			values.put("MessageUUID", msg.uuid.toString());
			values.put("EventTimeUTC", msg.sentTime.getTime());
			values.put("Status", 0);
			for (Iterator iter = thread.getRecipientsCopy().iterator(); iter.hasNext();) {
				Recipient name = (Recipient) iter.next();
				// The sender gets no row in this loop: recipients A and B with sender A yield only
				// a row for B.
				if (ContactSorter.compare(name.getName(), msg.senderUserName) != 0) {
					values.put("Username", name.getName());
					MessageRecipientDao.insertRecipient(db, values);
				}
			}
			// When direction is 1, one more row with Status 50 is written for the current user.
			if (msg.direction == 1) {
				String userName = User.requireCurrent().userName;
				values.put("Status", 50);
				values.put("Username", userName);
				MessageRecipientDao.insertRecipient(db, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	public static boolean messageExists(UUID id) {
		boolean exists;
		Cursor cursor = App.chatDatabase.query(
				"[Message]", new String[] {"_id"}, 
				"UUID" + "=?",
				id.toString());
		// True when at least one Message row has this UUID.
		int count = cursor.getCount();
		cursor.close();
		exists = count != 0;
		return exists;
	}
	
	public static void archiveThreads(LinkedList threads) {
		if (threads.size() == 0)
			throw new RuntimeException("Empty list");
		// Each id is prefixed with a comma and substring(1) drops the first one: ids 4 and 7 give
		// ",4,7" and then "4,7".
		StringBuffer ids = new StringBuffer();
		for (Iterator iter = threads.iterator(); iter.hasNext();){
			ids.append(',').append(((MessageThread) iter.next()).id);
		}
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE [Thread] ");
		sql.append("SET Status=? ");
		sql.append("WHERE [_id] IN (").append(ids.toString().substring(1)).append(")");
		// Status 1 removes the threads from loadThreads and marks them for purgeArchivedThreads.
		App.chatDatabase.execSql(sql.toString(),
				1);
	}
	
	public static void purgeArchivedThreads() {
		SQLiteDatabase db = App.chatDatabase.getWritableDatabase();
		synchronized (db) {
			db.setLockingEnabled(true);
			try {
				// The four statements run in one transaction, ordered so that each delete can
				// still reach its rows through Message and Thread: recipient rows first, then
				// messages, then threads.
				db.beginTransaction();
				StringBuilder sql = new StringBuilder();
				// Before anything is deleted, each unread message in an archived thread gets a
				// server_notification row with its UUID and the current time, which is filled into
				// the %d placeholder.
				sql.append("INSERT INTO [server_notification] (entity_type, ")
					.append("action, entity_id, timestamp) SELECT 1, 3, [UUID], %d ")
					.append("FROM [Message] WHERE IsUnRead = 1 AND ThreadID IN ")
					.append("(SELECT [_id] FROM [Thread] WHERE [Status] = 1)");
				db.execSQL(String.format(sql.toString(), System.currentTimeMillis()));
				sql.setLength(0);
				sql.append("DELETE FROM [MessageRecipient] ")
					.append("WHERE MessageUUID IN (SELECT UUID FROM [Message] ")
					.append("WHERE ThreadID IN (SELECT [_id] FROM [Thread] ")
					.append("WHERE [Status] = 1))");
				db.execSQL(sql.toString());
				sql.setLength(0);
				sql.append("DELETE FROM Message WHERE ThreadID IN ")
					.append("(SELECT [_id] FROM [Thread] WHERE [Status] = 1)");
				db.execSQL(sql.toString());
				sql.setLength(0);
				sql.append("DELETE FROM [Thread] WHERE [Status] = 1");
				db.execSQL(sql.toString());
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * Throws the given exception without it having to be declared.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException throwUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
