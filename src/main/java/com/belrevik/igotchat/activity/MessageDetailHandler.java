/*
 * Main-thread Handler for the message detail screen that reloads the shown message when a
 * notification names its uuid. A what of 2 carries one ChatMessage and a what of 3 carries a list
 * of UUIDs; other codes are ignored.
 */
package com.belrevik.igotchat.activity;

import android.os.Handler;
import android.os.Message;

import com.belrevik.igotchat.message.ChatMessage;

import java.util.LinkedList;
import java.util.UUID;

final class MessageDetailHandler extends Handler {

	private MessageDetailActivity activity;

	MessageDetailHandler(final MessageDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(final Message msg) {
		super.handleMessage(msg);

		switch (msg.what) {
		case 2:
			// a single message has been updated
			final ChatMessage message = (ChatMessage) msg.obj;
			if (message.uuid.equals(activity.messageId)) {
				activity.loadMessage();
			}
			break;
		case 3:
			// a list of message ids
			@SuppressWarnings("unchecked")
			final LinkedList<UUID> conversations = (LinkedList<UUID>) msg.obj;
			// loadMessage runs once per matching entry, so an id listed twice reloads the message
			// twice.
			for (final UUID uuid : conversations) {
				if (uuid.equals(activity.messageId)) {
					activity.loadMessage();
				}
			}
			break;
		}
	}

}
