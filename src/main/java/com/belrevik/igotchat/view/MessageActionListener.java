package com.belrevik.igotchat.view;

import com.belrevik.igotchat.message.ChatMessage;

/**
 * Callbacks for actions taken on a single ChatMessage.
 */
public interface MessageActionListener {
	public void onMessageSelected(ChatMessage message);
	public void onMessageDeleted(ChatMessage message);
	public boolean onMessageLongPressed(ChatMessage message);
}
