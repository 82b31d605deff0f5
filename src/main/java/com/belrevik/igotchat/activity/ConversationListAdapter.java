/*
 * Adapts a list of MessageThread items into ConversationListItemView rows for the conversation
 * list. getView fills each row with the thread's avatar, last-modified date, sorted recipient
 * names, title and unread badge. getItemId returns the thread id, so list ids follow threads
 * rather than positions. Items live in the inherited items list, which removeConversations prunes.
 */
package com.belrevik.igotchat.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrevik.util.ContactSorter;
import com.belrevik.util.DateUtils;
import com.belrevik.util.SqlArgs;
import com.belrevik.android.ListAdapterBase;
import com.belrevik.igotchat.core.App;
import com.belrevik.igotchat.message.MessageList;
import com.belrevik.igotchat.message.MessageThread;
import com.belrevik.igotchat.message.Recipient;
import com.belrevik.igotchat.view.ConversationListItemView;

import java.util.LinkedList;

final class ConversationListAdapter extends ListAdapterBase {

	private ConversationListActivity activity;

	public ConversationListAdapter(final ConversationListActivity activity_, final Context context_) {
		super(context_);
		activity = activity_;
	}

	/**
	 * Every entry in items must be a MessageThread; any other type fails this cast.
	 */
	public final long getItemId(final int position) {
		final MessageThread messageThread = (MessageThread) items.get(position);
		return messageThread.id;
	}

	public final View getView(final int position, final View convertView,
			final ViewGroup parent) {
		View view;
		if (convertView != null) {
			// Recycled rows are cast without a check, so every row in this list must be a
			// ConversationListItemView.
			view = (ConversationListItemView) convertView;
		}
		else {
			view = new ConversationListItemView(context);
		}
		final ConversationListItemView holder = (ConversationListItemView) view;

		final MessageThread conversation = (MessageThread) items.get(position);

		App.imageLoader.load(conversation.getPreviewUri(),
				conversation.getIconRes(), holder.avatar);

		holder.extraInfo.setText(DateUtils.formatDate(conversation
				.getLastModified()));
		final TextView line1 = holder.line1;
		final MessageList recipients = conversation.getRecipientsCopy();
		// collect, sort and join the recipient names
		final LinkedList names = new LinkedList();
		for (final Recipient recipient : (Iterable<Recipient>) recipients) {
			names.add(recipient.getDisplayName());
		}
		ContactSorter.sort(names);
		line1.setText(SqlArgs.join(names, ", "));
		holder.line2.setText(conversation.getTitle().concat("  "));
		// The count is written into the badge even when it is zero. View.INVISIBLE hides the badge
		// but, unlike GONE, keeps its layout space, so rows stay aligned.
		int unreadCount = conversation.getUnreadCount();
		holder.badge.setVisibility(unreadCount > 0 ? View.VISIBLE
				: View.INVISIBLE);
		holder.badge.setText(Integer.toString(unreadCount));

		return view;
	}

	/**
	 * Removes every item equal to an entry of removeList. It does not notify observers itself, so
	 * the list view shows the change only after a later notify call.
	 */
	public final void removeConversations(final LinkedList removeList) {
		items.removeAll(removeList);
	}

}
