package com.belrevik.igotchat.service;

import com.belrevik.android.Logger;
import com.belrevik.igotchat.config.ApiRequest;
import com.belrevik.igotchat.config.ApiRequests;
import com.belrevik.igotchat.core.App;
import com.belrevik.igotchat.error.AppException;
import com.belrevik.igotchat.message.ChatMessage;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads the pictures of incoming messages on one worker thread, once per message in this
 * process, and tells the server they were received.
 */
public class MessageQueue {
    private static final MessageQueue instance = new MessageQueue();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /** UUIDs queued, running or done; a failed download with AppException leaves to be retried. */
    private final Set queued = Collections.synchronizedSet(new HashSet());

    public static MessageQueue getInstance() {
        return instance;
    }

    public void enqueue(final ChatMessage m) {
        if (!queued.add(m.uuid)) {
            return;
        }
        worker.execute(new Runnable() {
            public void run() {
                download(m);
            }
        });
    }

    private void download(ChatMessage m) {
        try {
            ApiRequest request = ApiRequests.downloadMessageRequest(m).execute();
            m.updateAttachmentPath(request.response.json);
            if (!m.isPendingThumb()) {
                ApiRequests.markAttachmentReceivedRequest(m).executeSafely();
            }
            App.notifier.dispatchMessage(2, m);
        } catch (AppException e) {
            Logger.warnException(e);
            queued.remove(m.uuid);
        } catch (Exception e) {
            Logger.error(e);
        }
    }
}
