package com.belrevik.igotchat.activity;

import android.net.Uri;

import java.util.LinkedList;

/**
 * Plain holder for a message's details: its status, delivery history and sender. No field is set
 * or checked here, so any may be null.
 */
final class MessageDetail {
    public String statusInfo;
    public Uri uri;
    public Uri thumbnailUri;
    public String statusText;
    public LinkedList history;
    public RecipientData sender;
}
