/*
 * Reports message state to the server: the ids a sync request asked about, plus read and error ids
 * from ServerNotificationDao under kinds 2 and 3. The request is sent only if at least one list is
 * non-null. run sends without a sync request and logs any failure.
 */
package com.belrevik.igotchat.service;

import com.belrevik.android.Logger;
import com.belrevik.igotchat.config.ApiRequests;
import com.belrevik.igotchat.database.ServerNotificationDao;
import com.belrevik.igotchat.error.AppException;

public class SyncTask implements Runnable {

    @Override
    public void run() {
        try {
            sendSyncState(null);
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    protected static void sendSyncState(SyncRequest syncRequest) throws AppException {
        String requestedIds = syncRequest == null ? null : syncRequest.joinUuids();
        String requestedRecipientIds = syncRequest == null ? null : syncRequest.joinRecipients();
        String readIds = ServerNotificationDao.getEntityIds(2);
        String errorIds = ServerNotificationDao.getEntityIds(3);
        if (readIds != null || errorIds != null || requestedIds != null || requestedRecipientIds != null) {
            ApiRequests.messageStatusRequest(requestedIds, readIds, errorIds, requestedRecipientIds).execute();
            // Reached only after execute returns, so a thrown error leaves these ids unrecorded.
            if (readIds != null)
                ServerNotificationDao.recordNotification(2, readIds);

            if (errorIds != null)
                ServerNotificationDao.recordNotification(3, errorIds);
        }
    }

}
