package com.belrevik.igotchat.service;

import android.text.TextUtils;

import java.util.LinkedList;

/**
 * One sync conversation with the server: the acknowledgements still to send (received message
 * UUIDs and applied event ids) and the wait before the next round.
 */
public final class SyncRequest {
    public final boolean background;
    public long timeoutMs;
    public LinkedList uuids = new LinkedList();
    public LinkedList recipientUuids = new LinkedList();

    public SyncRequest(boolean background) {
        this.background = background;
    }

    /** The received message UUIDs joined with ",", or null when there are none. */
    public String joinUuids() {
        return uuids.isEmpty() ? null : TextUtils.join(",", uuids);
    }

    /** The applied event ids joined with ",", or null when there are none. */
    public String joinRecipients() {
        return recipientUuids.isEmpty() ? null : TextUtils.join(",", recipientUuids);
    }
}
