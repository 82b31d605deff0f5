/*
 * Applies one server sync response. applySyncResponse may clear the server config, then turns
 * message rows into ChatMessages through loadMessages, readMessage and parseMessage and hands new
 * ones to the thread store, and writes status events through storeMessages. Results go back to the
 * caller through the SyncRequest: uuids gains every message id read, recipientUuids is replaced by
 * the event row ids, and timeoutMs is set to 0 when the server asks for an immediate new sync.
 */
package com.belrevik.igotchat.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrevik.util.ContactSorter;
import com.belrevik.util.DateUtils;
import com.belrevik.util.SqlArgs;
import com.belrevik.android.Logger;
import com.belrevik.android.database.JsonCursor;
import com.belrevik.igotchat.config.ServerConfig;
import com.belrevik.igotchat.core.App;
import com.belrevik.igotchat.database.FriendDao;
import com.belrevik.igotchat.database.MessageRecipientDao;
import com.belrevik.igotchat.database.MessageStatusSync;
import com.belrevik.igotchat.database.ThreadUris;
import com.belrevik.igotchat.message.Attachment;
import com.belrevik.igotchat.message.ChatMessage;
import com.belrevik.igotchat.message.ThreadManager;
import com.belrevik.igotchat.message.User;

import java.text.ParseException;
import java.util.Date;
import java.util.LinkedList;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class MessageSyncer {

	/**
	 * Walks every row and returns only newly stored messages. Duplicates, blocked senders and
	 * failed rows are left out, though the first two still add their id to uuids. An empty cursor
	 * gives an empty list.
	 */
	private static synchronized LinkedList loadMessages(JsonCursor messageCursor, LinkedList uuids) {
		ChatMessage message;
		LinkedList messages = new LinkedList();
		long startTime = System.currentTimeMillis();
		
		for (boolean success = messageCursor.moveToFirst(); success; success = messageCursor.moveToNext()) {
			message = readMessage(messageCursor, uuids);
			if (message != null)
				messages.add(message);
		}

		return messages;
	}
	
	/**
	 * Row layout: 0 message uuid, 1 reply uuid or null, 3 status, 4 status info, 5 text, 6 sender,
	 * 7 sent time, 8 attachment type, 10 attachment JSON. A bad uuid throws out to the caller.
	 */
	private static ChatMessage parseMessage(JsonCursor messageCursor) {
		ChatMessage message = new ChatMessage(messageCursor.getString(6));
		message.uuid = UUID.fromString(messageCursor.getString(0));
		message.status = messageCursor.getInt(3);
		message.statusInfo = messageCursor.getString(4);
		message.setText(messageCursor.getString(5));
		message.setSentTimeFromString(messageCursor.getString(7));
		
		if (!messageCursor.isNull(1))
			message.replyUuid = UUID.fromString(messageCursor.getString(1));
		
		try {
			message.attachmentType = messageCursor.getInt(8);
			
			if (message.attachmentType > 0) {
				JSONObject data = new JSONObject(messageCursor.getString(10));
				message.setAttachment(Attachment.fromJson(message.attachmentType, data, true));
			}
			
		} catch (JSONException ex) {
			// A corrupt attachment doesn't drop the message; it is kept with status -1 and this
			// note.
			message.status = -1;
			message.statusInfo = "Message Contained a corrupt/unreadable attachment";
		}
		
		return message;
	}
	
	private static synchronized ChatMessage readMessage(JsonCursor messageCursor, LinkedList uuids) {		
		ChatMessage message = null;
		String sender;
		UUID messageUuid;
		ThreadManager store = App.getStore();
		String recipients;
		
		try {
			sender = messageCursor.getString(6);
			messageUuid = UUID.fromString(messageCursor.getString(0));
			if (!store.hasMessage(messageUuid) && !FriendDao.isBlocked(sender)) {
				message = parseMessage(messageCursor);
				
				recipients = messageCursor.getString(2);
				//for old system messages the recipients is blank so we need to format it
				if (recipients.length() == 0 && message.senderUserName.equalsIgnoreCase("System")) {
					User user = User.requireCurrent();
					recipients = String.format("System, %s", user.userName);
				}

				// Recipients arrive as one ", "-separated string. Blank names are dropped and the
				// rest are put in ContactSorter order and joined back before the store gets them;
				// for example "b, , a" loses its empty entry before sorting.
				String[] names = recipients.split(", ");
				LinkedList recipientList = new LinkedList();
				for (String name : names) {
					if (name.trim().length() > 0) {
						recipientList.add(name);
					} else {
						Logger.warn("Skipped blank recipient");
					}
				}
				ContactSorter.sort(recipientList);
				
				store.sendMessage(message, SqlArgs.join(recipientList, ", "));
			} else {
				message = null; //ignore message from blocked user or message that we already have
			}
			
			// Recorded for skipped messages too, so the request lists every id read. An exception
			// before this line leaves the id out.
			uuids.add(messageUuid);
			
		} catch(Exception ex) {
			// Any failure in the row is reported with the partly built message, the row counts as
			// not loaded, and the loop goes on to the next row.
			App.reportError(ex, message);
			message = null;
		}
				
		return message;
	}
		
	public static void applySyncResponse(SyncRequest syncRequest, JSONObject response) throws ParseException, JSONException {

		// Read first, so a response without "async" throws before any message or event is applied.
		boolean preemptSync = response.getBoolean("async");

		if (!ServerConfig.isFresh(DateUtils.parse(response.getString("cfg"))))
			ServerConfig.clear();
		
		if (response.getInt("mc") > 0) {
			JsonCursor cursor = new JsonCursor(response.getJSONObject("m"));
			try {
				LinkedList newIds = MessageSyncer.loadMessages(cursor, syncRequest.uuids);
				if (newIds.size() > 0) {
					App.notifyChanged(ThreadUris.contentUri);
					App.notifier.dispatchMessage(1, newIds);
				}
			} finally {
				cursor.close();
			}
		}
		
		if (response.getInt("ec") > 0) {
			JsonCursor eventsCursor = new JsonCursor(response.getJSONObject("e"));
			try {
				syncRequest.recipientUuids = MessageSyncer.storeMessages(eventsCursor);
			} finally {
				eventsCursor.close();
			}
		}

		// A zero timeout makes the foreground loop skip both its next request and its wait.
		if (preemptSync)
			syncRequest.timeoutMs = 0;
	}

	/**
	 * Event columns: 0 row id, 1 update time, 2 message uuid, 3 recipient, 4 status. All rows go
	 * into one transaction; an exception ends it without marking success, so no row is kept, and
	 * then propagates. Each message uuid is collected once for the status notification and
	 * MessageStatusSync, and the returned list holds the row ids.
	 */
	private static LinkedList storeMessages(Cursor messageCursor) {
		SQLiteDatabase db = App.chatDatabase.getWritableDatabase();
		LinkedList messageIds = new LinkedList();
		LinkedList<UUID> statusSync = new LinkedList();
		db.beginTransaction();
		try {
			for (boolean success = messageCursor.moveToFirst(); success; success = messageCursor.moveToNext()) {
				UUID uuid = UUID.fromString(messageCursor.getString(2));
				String recipient = messageCursor.getString(3);
				long timeUpdated = parseTimestamp(messageCursor.getString(1));
				int status = messageCursor.getInt(4);
				long rowId = messageCursor.getInt(0);
				MessageRecipientDao.updateStatusIfLower(db, uuid, recipient, timeUpdated, status);
				if (!statusSync.contains(uuid))
					statusSync.add(uuid);
				messageIds.add(rowId);
			}
			
			db.setTransactionSuccessful();
		}
		finally {
			db.endTransaction();
		}
		
		/// NOTIFY - status for messages updated
		App.notifier.dispatchMessage(3, statusSync);
		
		db = App.chatDatabase.getWritableDatabase();
		try {
			db.beginTransaction();
			MessageStatusSync.updateStatuses(statusSync);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return messageIds;
	}
	
	private static long parseTimestamp(String timestamp) {
		Date date;
		long receiptTime;
		// Strings of 20 or more characters are parsed as given.
		if (timestamp.length() < 20)
			timestamp = timestamp.substring(0, timestamp.length() - 1).concat(".000Z");
		
		try {
			date = DateUtils.parse(timestamp);
			// Future times are clamped to now and an unparseable string falls back to the current
			// time, so the result is never later than the moment of the call.
			receiptTime = Math.min(date.getTime(), System.currentTimeMillis());
			date.setTime(receiptTime);
			
		} catch (ParseException ex) {
			Logger.warn("Unparseable date - " + timestamp);
			date = new Date();
		}
		return date.getTime();
	}
	
}
