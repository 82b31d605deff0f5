/*
 * Sends waiting outgoing messages through the chat API on a single worker thread. sendPending
 * coalesces requests into at most one queued pass. Each pass (sendAll) walks every stored message
 * and sends those with status 0 or -2, scaling image attachments first. A successful send sets
 * status 1, marks the recipients the server rejected and pushes the new status. Network failures
 * set -2, so the next pass retries them; other failures set -1, which no later pass picks up
 * again.
 */
package com.belrevik.igotchat.service;

import com.belrevik.android.Logger;
import com.belrevik.android.ProgressTracker;
import com.belrevik.igotchat.config.ApiRequest;
import com.belrevik.igotchat.config.ApiRequests;
import com.belrevik.igotchat.config.ApiResponse;
import com.belrevik.igotchat.core.App;
import com.belrevik.igotchat.database.MessageRecipientDao;
import com.belrevik.igotchat.database.MessageStatusSync;
import com.belrevik.igotchat.error.AppException;
import com.belrevik.igotchat.error.ReachabilityException;
import com.belrevik.igotchat.message.ChatException;
import com.belrevik.igotchat.message.ChatMessage;
import com.belrevik.igotchat.message.ImageAttachment;
import com.belrevik.igotchat.message.MessageThread;
import com.belrevik.igotchat.message.User;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Sends the own messages still waiting (status 0, or -2 after a network failure) on one worker
 * thread, and records whether each was sent or failed.
 */
public class MessageSender {
    private static final MessageSender instance = new MessageSender();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * True while a pass is queued and not yet started, so a burst of sendPending calls adds one
     * pass, not many.
     */
    private final AtomicBoolean passQueued = new AtomicBoolean();

    public static MessageSender getInstance() {
        return instance;
    }

    public void sendPending(String callerTag) {
        Logger.debug("[MessageSender] sendPending from %s", callerTag);
        if (!passQueued.compareAndSet(false, true)) {
            return;
        }
        worker.execute(new Runnable() {
            public void run() {
                // The flag is cleared before sending starts, so a call that arrives during this
                // pass queues one more pass, which sees messages added since.
                passQueued.set(false);
                sendAll();
            }
        });
    }

    private void sendAll() {
        if (User.currentOrLoad() == null) {
            return;
        }
        // Works on a snapshot of the store taken at the start of the pass. Null slots and messages
        // in any other status are skipped.
        ChatMessage[] messages = App.getStore().getAllMessages();
        for (ChatMessage m : messages) {
            if (m == null || (m.status != 0 && m.status != -2)) {
                continue;
            }
            MessageThread thread;
            try {
                thread = App.getStore().getThread(m.getThreadId());
            } catch (ChatException e) {
                // A message whose thread cannot be loaded keeps its status, so a later pass tries
                // it again.
                continue;
            }
            try {
                if (m.getAttachment() instanceof ImageAttachment) {
                    ((ImageAttachment) m.getAttachment()).scaleImage();
                }
                ApiRequest request = ApiRequests.sendMessageRequest(thread, m).execute();
                // Status 1 is set before the Undeliverable list is read, so a malformed reply is
                // reported but still leaves the message as sent.
                m.setStatus(1, null);
                markUndeliverable(m, request.response);
                if (m.getAttachment() instanceof ImageAttachment) {
                    // The upload reports at most 50; a sent picture's bar is done.
                    final String progressKey = m.uuid.toString();
                    // The progress update is posted to the main thread through App.mainHandler
                    // rather than made from this worker.
                    App.mainHandler.post(new Runnable() {
                        public void run() {
                            ProgressTracker.getInstance().setProgress(progressKey, 100);
                        }
                    });
                }
                LinkedList ids = new LinkedList();
                ids.add(m.uuid);
                // Only this message's id is passed, so the status change is pushed as soon as it
                // is sent rather than at the end of the pass.
                MessageStatusSync.updateStatuses(ids);
            } catch (ReachabilityException e) {
                // -2 keeps the message eligible for the next pass.
                m.setStatus(-2, e.getLocalizedMessage());
            } catch (AppException e) {
                m.setStatus(-1, e.getLocalizedMessage());
            } catch (RuntimeException e) {
                m.setStatus(-1, e.getLocalizedMessage());
                // Unexpected runtime failures fail the message with -1, like an AppException, but
                // are also reported together with the message.
                App.reportError(e, m);
            }
        }
    }

    /** Marks the recipients that the send reply lists as undeliverable. */
    private static void markUndeliverable(ChatMessage m, ApiResponse response) {
        try {
            // A reply without the "Undeliverable" array throws JSONException, so no recipient
            // statuses change and the error is reported.
            JSONArray tokens = response.toJson().getJSONArray("Undeliverable");
            LinkedList names = new LinkedList();
            for (int i = 0; i < tokens.length(); i++) {
                names.add(tokens.getString(i));
            }
            MessageRecipientDao.updateStatuses(m.uuid, names);
        } catch (JSONException e) {
            App.reportError(e, m);
        }
    }
}
