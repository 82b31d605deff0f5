/*
 * Handles clicks in a message's context-menu dialog, copying the message's display text to the
 * clipboard or passing it to a text share chooser through MarketUtils.
 */
package com.belrevik.igotchat.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.ClipboardManager;

import com.belrevik.android.MarketUtils;
import com.belrevik.igotchat.message.ChatMessage;

final class MessageMenuListener implements DialogInterface.OnClickListener {
    private MessagingActivity activity;
    private final ChatMessage message;

    MessageMenuListener(MessagingActivity activity, ChatMessage message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Item 0 copies the message's display text to the clipboard and item 1 shares it. Other
        // items do nothing, but the dialog is always dismissed.
        switch (which) {
            case 0:
                // The android.text ClipboardManager can only hold plain text, which is what
                // setText stores here.
                ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(
                        Context.CLIPBOARD_SERVICE);
                clipboardManager.setText(message.getDisplayText());
                break;
            case 1:
                // The null subject makes createShareIntent send only EXTRA_TEXT.
                Intent shareIntent = MarketUtils.createShareIntent(null, message.getDisplayText());
                activity.startActivity(shareIntent);
                break;
            default:
                break;
        }
        // Placed after the switch so the dialog closes for every item, including items that do
        // nothing.
        dialog.dismiss();
    }
}
