/*
 * Holds the summary of a conversation thread: ids, last message text and time, a category that
 * update sets to the last sender's user name, an unread count and a MessageList of recipients.
 * update folds a new ChatMessage into these fields and counts unread incoming messages; it and the
 * unread-count methods are synchronized on the thread. addRecipient keeps the list free of the
 * current user and of names equal under ContactSorter, and setRecipients goes through it.
 * getLabel, getIconRes and getPreviewUri derive display values from the recipient count and the
 * system category.
 */
package com.belrevik.igotchat.message;

import android.net.Uri;

import com.belrevik.util.ContactSorter;
import com.belrevik.igotchat.R;

import java.util.Date;
import java.util.LinkedList;
import java.util.UUID;

public final class MessageThread
{
	private UUID uuid;
	private String lastMessage; // nullable
	private int unreadCount;
	private Date lastModified; // nullable
	private MessageList recipients;
	private String category;
	/**
	 * The time the thread was archived; 0 means it is live. It is separate from the boxed id that
	 * the database constructor sets.
	 */
	private long archivedTime = 0;
	public Long id;

	public final void setArchivedTime(long value)
	{
		archivedTime = value;
	}

	public final boolean isLive()
	{
		return archivedTime == 0L;
	}

	/**
	 * Leaves id and uuid null and archivedTime 0, so a new thread counts as live.
	 */
	public MessageThread()
	{
		recipients = new MessageList();
	}

	public final String getLastMessageText()
	{
		return lastMessage;
	}

	public MessageThread(long id, UUID uuid, Date lastModified, String lastMessage, String category, int unreadCount, MessageList recipients)
	{
		this.id = id;
		this.uuid = uuid;
		this.lastModified = lastModified;
		this.lastMessage = lastMessage;
		this.category = category;
		this.unreadCount = unreadCount;
		this.recipients = recipients;
	}

	// Adds the recipient unless it is the current user or already present
	public final boolean addRecipient(Recipient recipient)
	{
		String name = recipient.getName();
		boolean added = false;
		if (ContactSorter.compare(name, User.requireCurrent().userName) != 0)
		{
			boolean found = false;
			for (Recipient r : (Iterable<Recipient>) recipients)
			{
				if (ContactSorter.compare(name, r.getName()) == 0)
				{
					found = true;
					break;
				}
			}
			if (!found)
			{
				recipients.add(recipient);
				added = true;
			}
		}
		return added;
	}

	public final ChatMessage toSummary()
	{
		// A message from the current user that carries this thread's uuid as its reply uuid and
		// its id.
		ChatMessage m = new ChatMessage(User.requireCurrent().userName);
		m.replyUuid = uuid;
		m.threadId = id;
		return m;
	}

	// Contact Uri of the only recipient, or null
	public final Uri getPreviewUri()
	{
		return !isSystem() && recipients.size() == 1 ? ((Recipient) recipients.get(0)).getUri() : null;
	}

	public final String getTitle()
	{
		return ChatMessage.replaceSenderTag(lastMessage, category);
	}

	public final Date getLastModified()
	{
		// A missing time reads as the epoch, so callers never see null.
		return (lastModified == null) ? new Date(0) : lastModified;
	}

	public final int getIconRes()
	{
		// System threads take the logo, more than one recipient the group icon, and zero or one
		// the person icon.
		return isSystem() ? R.drawable.logo
			: (recipients.size() > 1) ? R.drawable.menu_group
			: R.drawable.person48;
	}

	public final MessageList getRecipientsCopy()
	{
		// LinkedList.clone copies only the list, so the copy shares the same Recipient objects.
		return (MessageList)recipients.clone();
	}

	public final String getLabel()
	{
		final int count = recipients.size();
		String label = null;
		switch (count)
		{
			case 0:
				label = "New Message";
				break;
			case 1:
				label = ((Recipient) recipients.get(0)).getDisplayName();
				break;
			default:
				label = String.format("Group Chat (%d)", count);
				break;
		}
		return label;
	}

	public final synchronized int getUnreadCount()
	{
		return unreadCount;
	}

	public final boolean hasRecipients()
	{
		return recipients.size() > 0;
	}

	public final void markRecipientInvalid(String name)
	{
		for (Recipient r : (Iterable<Recipient>) recipients)
		{
			// Every recipient whose name matches under ContactSorter is set to
			// VERIFICATION_INVALID.
			if (ContactSorter.compare(name, r.getName()) == 0) r.setVerification(Recipient.VERIFICATION_INVALID);
		}
	}

	public final boolean isSystem()
	{
		return (category != null) && category.equalsIgnoreCase("system");
	}

	public final synchronized void update(ChatMessage m)
	{
		uuid = m.uuid;
		lastMessage = m.getText();
		// A last sender whose name is system, in any case, turns the thread into a system thread.
		category = m.senderUserName;
		lastModified = m.sentTime;
		if (lastModified == null) lastModified = new Date();
		// Builds a placeholder when there is no text, or empty text with an attachment: a sent
		// message gets Sent a followed by the attachmentTypeNames entry for its type.
		if (lastMessage == null || (lastMessage.length() == 0 && m.attachmentType != Attachment.TYPE_NONE))
		{
			// Direction 0 counts as sent, any other value as received.
			String dir = (m.direction == 0) ? "Sent" : "Received";
			lastMessage = String.format("%s a %s", dir, ChatMessage.attachmentTypeNames[m.attachmentType]);
		}
		// Only unread messages with direction 1 raise the count.
		if (m.unread && m.direction == 1) ++unreadCount;
	}

	public final void setRecipients(LinkedList recipients)
	{
		// Re-adding through addRecipient drops the current user and repeated names.
		this.recipients.clear();
		for (Object o : recipients)
		{
			Recipient r = (Recipient)o;
			addRecipient(r);
		}
	}

	public final UUID getUuid()
	{
		return uuid;
	}

	public final String getCategory()
	{
		return category;
	}

	public final synchronized void decrementUnread()
	{
		if (unreadCount > 0) --unreadCount;
	}
	
	@Override
	public final String toString()
	{
		return String.format("[MessageThread] (id:%d, lmt:%s)", id, lastMessage);
	}
}
