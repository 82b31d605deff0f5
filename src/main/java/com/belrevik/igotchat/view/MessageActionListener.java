/*
 * Callbacks for a tap, an attachment tap or a long press on a chat message.
 */
package com.belrevik.igotchat.view;

import com.belrevik.igotchat.message.ChatMessage;

public interface MessageActionListener {
	public void onMessageClicked(ChatMessage message);
	public void onAttachmentClicked(ChatMessage message);
	public boolean onMessageLongClicked(ChatMessage message);
}
