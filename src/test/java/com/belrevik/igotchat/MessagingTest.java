/*
 * Tests messaging end to end against the chat server. Peer objects send, sync and report status
 * over HTTP, syncNow pulls server events into the app, and dbValue reads results from the Message,
 * MessageRecipient and server_notification tables. Message status codes are checked as the values
 * the waits expect, and queued read and delete notices are counted in server_notification. The
 * tests cover sending and receiving, per-recipient status, notices kept during maintenance, thread
 * deletion and text shared from other apps.
 */
package com.belrevik.igotchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.TextView;

import com.belrevik.igotchat.activity.ConversationListActivity;
import com.belrevik.igotchat.activity.MainActivity;
import com.belrevik.igotchat.activity.MessageDetailActivity;
import com.belrevik.igotchat.activity.MessagingActivity;
import com.belrevik.igotchat.core.App;
import com.belrevik.igotchat.core.IntentFactory;
import com.belrevik.igotchat.message.ChatMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.UUID;

/** Sending, receiving and reading messages, managing conversations. */
public class MessagingTest extends AppTest {
    @Test
    public void aTextIsSentToAFriendAndItsThreadIsListed() {
        Peer bob = new Peer(server, "bob");
        addFriend("bob");
        MainActivity main = signUp("alice");
        MessagingActivity chat = writeTo(main, "Hello Bob");
        // Status is read as text from the only Message row. The waits expect 1 once the message is
        // sent and 200 once it is read.
        Host.waitFor("the message sent", () -> "1".equals(dbValue("SELECT Status FROM [Message]")));
        String uuid = dbValue("SELECT UUID FROM [Message]");
        // bob's own sync carrying the text shows the message went through the server.
        assertTrue(bob.post("sync.ashx", "u", bob.id, "cfg", "android-sdk22.js").contains("Hello Bob"));
        // bob reports the same UUID as both received and read; the app only sees this after the
        // next sync.
        bob.post("Msg/Status", "u", bob.id, "rcvd", uuid, "read", uuid);
        syncNow();
        Host.waitFor("the message read", () -> "200".equals(dbValue("SELECT Status FROM [Message]")));
        View row = chat.getListAdapter().getView(0, null, chat.getListView());
        // The row is measured at an exact width of 480 and an unspecified height, then laid out.
        // Without layout, getLeft and getRight would both be 0 and the position check would mean
        // nothing.
        row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, 480, row.getMeasuredHeight());
        // View 5 must end at or before the point where view 7 begins.
        assertTrue("the status icon sits outside the balloon", row.findViewById(5).getRight() <= row.findViewById(7).getLeft());
        // The detail view lists one status row per recipient, so bob alone gives a count of 1.
        chat.onMessageClicked(App.getStore().getMessage(UUID.fromString(uuid)));
        MessageDetailActivity detail = next(chat);
        Host.waitFor("the recipient's status", () -> detail.getListView().getCount() == 1);
        bob.send("alice", "Reply");
        syncNow();
        Host.waitFor("the reply", () -> "2".equals(dbValue("SELECT COUNT(*) FROM [Message]")));
        // bob's reply joins alice's thread: two messages share one ThreadID.
        assertEquals("1", dbValue("SELECT COUNT(DISTINCT ThreadID) FROM [Message]"));
        chat.finish();
        backToMain();
        ConversationListActivity chats = (ConversationListActivity) tab(main, 0);
        Host.waitFor("the thread listed", () -> chats.getListView().getCount() == 1);
    }

    @Test
    public void aMessageArrivesIsReadAndTheSenderSeesItRead() {
        Peer bob = new Peer(server, "bob");
        MainActivity main = signUp("alice");
        // The text carries a #Sender# placeholder; the clipboard check below expects it replaced
        // by bob's name.
        bob.send("alice", "Hi from #Sender#");
        syncNow();
        Host.waitFor("the message stored", () -> dbValue("SELECT MessageText FROM [Message]") != null);
        Host.waitFor("the badge", () -> App.badgeHandler.getUnreadCount() == 1);
        ConversationListActivity chats = (ConversationListActivity) tab(main, 0);
        Host.waitFor("the thread listed", () -> chats.getListView().getCount() == 1);

        chats.getListView().performItemClick(null, 0, chats.getListAdapter().getItemId(0));
        MessagingActivity chat = next(chats);
        Host.waitFor("the balloon", () -> chat.getListView().getCount() == 1);
        // Advances the main looper's clock by 2.1 s so that tasks delayed up to then run; the read
        // notice is awaited only after this.
        Host.idleFor(2100);
        // bob's sync is polled until its reply contains ",60]", which the wait treats as the read
        // having been sent.
        Host.waitFor("read sent", () -> bob.post("sync.ashx", "u", bob.id, "cfg", "android-sdk22.js").contains(",60]"));
        assertEquals(0, App.badgeHandler.getUnreadCount());

        chat.onMessageLongClicked((ChatMessage) chat.getListAdapter().getItem(0));
        // The first item of the long-press dialog copies the message text.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Hi from bob", clipboard.getText().toString());
    }

    @Test
    public void theStatusFollowsEachRecipient() {
        Peer bob = new Peer(server, "bob");
        MainActivity main = signUp("alice");
        // "ghost" has no server account, so that recipient cannot be delivered to.
        Intent write = IntentFactory.createSendMessageIntent(new String[] {"bob", "ghost"});
        ActivityController<MessagingActivity> controller = Robolectric.buildActivity(MessagingActivity.class, write).setup();
        MessagingActivity chat = controller.get();
        type(chat, R.id.TextMessageBody, "Hello both");
        // Both controllers are paused and stopped, so neither activity is in the foreground.
        mainController.pause().stop();
        controller.pause().stop();  // in the background no foreground sync brings the server's events
        chat.findViewById(R.id.ButtonSend).performClick();
        // The send reply alone moves the message to 2 and marks ghost 250, before any sync.
        Host.waitFor("some undeliverable from the send reply", () -> "2".equals(dbValue("SELECT Status FROM [Message]")));
        assertEquals("250", dbValue("SELECT Status FROM [MessageRecipient] WHERE UserName = 'ghost'"));
        controller.start().resume();
        String uuid = dbValue("SELECT UUID FROM [Message]");
        bob.post("Msg/Status", "u", bob.id, "read", uuid);
        syncNow();
        // Only bob of the two recipients reads, so the message settles at 20.
        Host.waitFor("partly read", () -> "20".equals(dbValue("SELECT Status FROM [Message]")));
    }

    @Test
    public void aReadNoticeThatCannotGoOutIsKeptAndSentLater() {
        Peer bob = new Peer(server, "bob");
        MainActivity main = signUp("alice");
        ConversationListActivity chats = receive(bob, main);
        // Maintenance starts after the message is received, so the read notice cannot reach the
        // server.
        server.setMaintMode(true);
        waitForMaintenance();
        chats.getListView().performItemClick(null, 0, chats.getListAdapter().getItemId(0));
        MessagingActivity chat = next(chats);
        Host.idleFor(2100);
        // The notice is queued locally as a row with action 2.
        Host.waitFor("the read notice", () -> "1".equals(dbValue("SELECT COUNT(*) FROM server_notification WHERE action = 2")));
        syncNow();
        Host.idleFor(500);
        // A sync during maintenance leaves the single queued notice in place.
        assertEquals("1", dbValue("SELECT COUNT(*) FROM server_notification"));

        server.setMaintMode(false);
        // The sync is retried on every poll, since a single sync can run before the server is
        // reachable again.
        Host.waitFor("the notice sent", () -> {
            syncNow();
            return "0".equals(dbValue("SELECT COUNT(*) FROM server_notification"));
        });
        assertTrue(bob.post("sync.ashx", "u", bob.id, "cfg", "android-sdk22.js").contains(",60]"));
    }

    @Test
    public void deletingAThreadReportsItsUnreadMessagesAsDeleted() {
        Peer bob = new Peer(server, "bob");
        MainActivity main = signUp("alice");
        ConversationListActivity chats = receive(bob, main);
        new Peer(server, "carol").send("alice", "Hello");
        syncNow();
        Host.waitFor("the second thread listed", () -> chats.getListView().getCount() == 2);
        long carols = Long.parseLong(dbValue("SELECT ThreadID FROM [Message] WHERE MessageText = 'Hello'"));
        // The long press is given carol's thread id, so only that thread goes and bob's stays.
        chats.onItemLongClick(chats.getListView(), null, 0, carols);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Host.waitFor("only carol's thread gone", () -> chats.getListView().getCount() == 1 && chats.getListAdapter().getItemId(0) != carols);
        // Menu item 3 with confirmation deletes the remaining threads. The two unread messages,
        // bob's "Hi" and carol's "Hello", give two action 3 notices.
        shadowOf(chats).clickMenuItem(3);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Host.waitFor("the thread gone", () -> chats.getListView().getCount() == 0);
        Host.waitFor("the deletion noted", () -> "2".equals(dbValue("SELECT COUNT(*) FROM server_notification WHERE action = 3")));
        syncNow();
        Host.waitFor("the deletion reported", () -> "0".equals(dbValue("SELECT COUNT(*) FROM server_notification")));
    }

    @Test
    public void textSharedIntoTheAppStartsANewMessage() {
        signUp("alice");
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "look at this");
        // The component is resolved through the package manager, so the manifest's intent filters
        // decide which activity receives the share.
        share.setComponent(Host.app().getPackageManager().resolveActivity(share, 0).getComponentInfo().getComponentName());
        assertEquals(MessagingActivity.class.getName(), share.getComponent().getClassName());
        // a contact card shared by another app comes as a stream, which the app does not take
        assertNull(Host.app().getPackageManager().resolveActivity(new Intent(Intent.ACTION_SEND).setType("text/x-vcard"), 0));
        // The shared text is expected prefilled in the message body.
        MessagingActivity chat = Robolectric.buildActivity(MessagingActivity.class, share).setup().get();
        assertEquals("look at this", ((TextView) chat.findViewById(R.id.TextMessageBody)).getText().toString());
    }

    /** A message from the other user, fetched by the foreground sync; the Chat tab lists its thread. */
    private static ConversationListActivity receive(Peer from, MainActivity main) {
        // The message goes to "alice", so callers must have signed up under that name.
        from.send("alice", "Hi");
        syncNow();
        ConversationListActivity chats = (ConversationListActivity) tab(main, 0);
        Host.waitFor("the thread listed", () -> chats.getListView().getCount() == 1);
        return chats;
    }

    private MessagingActivity writeTo(MainActivity main, String text) {
        MessagingActivity chat = openChatWithFriend(main);
        type(chat, R.id.TextMessageBody, text);
        chat.findViewById(R.id.ButtonSend).performClick();
        return chat;
    }
}
