package com.belrevik.igotchat.service;

import com.belrevik.android.Logger;
import com.belrevik.android.NetworkUtils;
import com.belrevik.igotchat.config.ApiRequest;
import com.belrevik.igotchat.config.ApiRequests;
import com.belrevik.igotchat.core.App;
import com.belrevik.igotchat.database.ServerNotificationDao;
import com.belrevik.igotchat.message.User;

import org.json.JSONException;

import java.text.ParseException;

/**
 * One background sync pass: fetches new messages and events from sync.ashx and acknowledges what
 * it received.
 */
public class BackgroundSynchronizer implements Runnable {
    /** Start of the last successful sync, sent as its time; 0 at process start. */
    private static long lastSyncMillis = 0;

    public BackgroundSynchronizer() {
    }

    public void run() {
        User user = User.currentOrLoad();
        if (!NetworkUtils.isConnected(App.instance) || user == null) {
            return;
        }
        SyncRequest syncRequest = new SyncRequest(true);
        try {
            // The server asks for another round at once (async) by making timeoutMs 0.
            for (int round = 0; round < 10; round++) {
                syncRequest.timeoutMs = 1;
                syncMessages(syncRequest, user);
                if (syncRequest.timeoutMs != 0) {
                    break;
                }
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }
        runSyncRequest(syncRequest, user);
    }

    protected void syncMessages(SyncRequest syncRequest, User user) throws ParseException, JSONException {
        String readIds = ServerNotificationDao.getEntityIds(2);
        String deletedIds = ServerNotificationDao.getEntityIds(3);
        long started = System.currentTimeMillis();
        ApiRequest request = ApiRequests.syncRequest(syncRequest.joinUuids(), readIds, deletedIds,
                syncRequest.joinRecipients(), lastSyncMillis, syncRequest.background).executeSafely();
        if (!request.response.isSuccess()) {
            return;  // a refused round still ends with the caller's wait
        }
        syncRequest.uuids.clear();
        syncRequest.recipientUuids.clear();
        if (readIds != null) {
            ServerNotificationDao.recordNotification(2, readIds);
        }
        if (deletedIds != null) {
            ServerNotificationDao.recordNotification(3, deletedIds);
        }
        MessageSyncer.applySyncResponse(syncRequest, request.response.toJson());
        lastSyncMillis = started;
    }

    /** Acknowledges at once what the last sync received; does nothing without a user. */
    protected void runSyncRequest(SyncRequest syncRequest, User user) {
        if (user == null) {
            return;
        }
        try {
            SyncTask.sendSyncState(syncRequest);
            syncRequest.uuids.clear();
            syncRequest.recipientUuids.clear();
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }
}
