/*
 * Main-thread Handler for the messaging screen that ignores every message once the activity is
 * finishing. A what of 1 carries newly arrived ChatMessages: those of the open thread are
 * appended, the thread's recipients are merged into the recipient bar, and the list scrolls to the
 * end. A what of 2 carries one updated message, and the list redraws if the adapter holds it.
 * Neither case acts unless the open conversation has an id.
 */
package com.belrevik.igotchat.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.belrevik.android.Logger;
import com.belrevik.igotchat.message.ChatMessage;
import com.belrevik.igotchat.message.MessageList;
import com.belrevik.igotchat.message.Recipient;

import java.util.LinkedList;

public final class MessagingHandler extends Handler {

	private MessagingActivity activity;

	public MessagingHandler(final MessagingActivity activity_) {
		super();
		this.activity = activity_;
	}

	public final void handleMessage(final Message msg) {
		if (activity.isFinishing()) {
			Logger.warn("skipping message - activity is finishing");
		}
		else {
			switch (msg.what) {
			case 1:
				// check if there are any new conversations - if they contain
				// messages from the current thread
				if (activity.conversation != null
						&& activity.conversation.id != null) {
					final Long threadId = activity.conversation.id;
					int threadCount = 0;
					@SuppressWarnings("unchecked")
					final LinkedList<ChatMessage> conversations = (LinkedList<ChatMessage>) msg.obj;
					// Messages from other threads are skipped; for 3 arrivals with 2 in this
					// thread, threadCount becomes 2.
					for (final ChatMessage m : conversations) {
						if (threadId.equals(m.getThreadId())) {
							activity.threadAdapter.addItem(m);
							threadCount++;
						}
					}

					if (threadCount > 0) {
						// new conversations were found in this thread -
						// now check if there are any new recipients
						final LinkedList<Recipient> recipients = activity.recipientBar
								.getRecipients();
						final MessageList threadRecipients = activity.conversation
								.getRecipientsCopy();
						int updated = 0;
						// Recipients are appended to the list from getRecipients only when
						// contains finds no equal entry, so none is added twice. refresh runs only
						// when at least one was added.
						for (final Recipient recipient : (Iterable<Recipient>) threadRecipients) {
							if (!recipients.contains(recipient)) {
								recipients.add(recipient);
								updated++;
							}
						}

						if (updated > 0) {
							// add new recipients to header bar
							activity.recipientBar.refresh();
						}
					}

					if (threadCount > 0) {
						// The mode is set to ALWAYS_SCROLL before invalidating, so the new
						// messages bring the list to its bottom.
						activity.listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
						activity.threadAdapter.notifyDataSetInvalidated();
					}
				}
				break;
			case 2:
				// a single message has been updated
				final ChatMessage message = (ChatMessage) msg.obj;

				if (activity.conversation != null
						&& activity.conversation.id != null
						&& activity.threadAdapter.containsItem(message)) {
					// DISABLED keeps the scroll position while the updated row redraws.
					activity.listView
							.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
					activity.threadAdapter.notifyDataSetChanged();
				}

				break;
			}
		}
	}

}
