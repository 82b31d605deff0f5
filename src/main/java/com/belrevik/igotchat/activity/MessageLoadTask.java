/*
 * Loads all messages of a MessageThread in the background and puts them into the messaging
 * screen's threadAdapter. The activity is reached through a weak reference, and each callback
 * checks that it still exists and is not finishing. onPreExecute shows progress, the background
 * step queries the store by thread id, and onPostExecute swaps the items and picks a transcript
 * mode.
 */
package com.belrevik.igotchat.activity;

import android.os.AsyncTask;
import android.widget.ListView;

import com.belrevik.igotchat.core.App;
import com.belrevik.igotchat.friendfinder.MessageListAdapter;
import com.belrevik.igotchat.message.ChatException;
import com.belrevik.igotchat.message.ChatMessage;
import com.belrevik.igotchat.message.MessageThread;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

final class MessageLoadTask extends AsyncTask {

	private LinkedList previousItems;
	private WeakReference activityRef;
	private boolean forceScroll = false;

	MessageLoadTask(final WeakReference activityRef_) {
		activityRef = activityRef_;
	}

	/**
	 * params[0] must be a MessageThread.
	 */
	protected final Object doInBackground(final Object... params) {
		return loadMessages((MessageThread) params[0]);
	}

	protected final void onPostExecute(final Object result) {

		@SuppressWarnings("unchecked")
		final LinkedList<ChatMessage> conversations = (LinkedList<ChatMessage>) result;
		super.onPostExecute(conversations);
		final MessagingActivity activity = (MessagingActivity) activityRef.get();
		// A null result, from cancellation or a store error, leaves the list and progress
		// indicator untouched.
		if (conversations != null && activity != null && !isCancelled() && !activity.isFinishing()) {
			final MessageListAdapter listAdapter = activity.threadAdapter;
			final ListView listView = activity.listView;

			if (listAdapter != null && listView != null) {
				final int previousCount = listAdapter.getCount();
				final int conversationCount = conversations.size();
				// Growth scrolls to the bottom: with 5 items in the adapter and 7 loaded, the mode
				// becomes ALWAYS_SCROLL and observers are notified. The same or fewer items are
				// swapped in without notifying, unless forceScroll is set, which disables
				// transcript scrolling and notifies.
				int transcriptMode = ListView.TRANSCRIPT_MODE_NORMAL;
				if (conversationCount > previousCount) {
					transcriptMode = ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL;
				}
				else if (forceScroll) {
					transcriptMode = ListView.TRANSCRIPT_MODE_DISABLED;
				}
				listAdapter.setItems(conversations);
				listView.setTranscriptMode(transcriptMode);
				if (conversationCount > previousCount || forceScroll) {
					listAdapter.notifyDataSetChanged();
				}

				activity.headerBar.setProgressVisible(false);
			}
		}
	}

	protected final void onPreExecute() {
		super.onPreExecute();
		final MessagingActivity activity = (MessagingActivity) activityRef.get();
		if (activity != null && !isCancelled() && !activity.isFinishing()) {
			activity.headerBar.setProgressVisible(true);
			previousItems = activity.threadAdapter.getItems();
		}
	}

	private LinkedList loadMessages(final MessageThread... params) {
		LinkedList conversations = null;

		// Cancellation is checked only before the store query; once the query starts, it runs to
		// the end.
		if (!isCancelled()) {
			try {
				conversations = App.getStore().getThreadMessages(
						params[0].id);
			}
			catch (final ChatException appError) {
				// the result stays empty
			}
		}

		return conversations;
	}

}
