package com.belrevik.igotchat.activity;

import android.net.Uri;

import java.util.LinkedList;

/**
 * Plain holder for an attachment being composed. No field is set or checked here, so any may be
 * null.
 */
final class AttachmentDraft {
    public String path;
    public Uri uri;
    public Uri thumbnailUri;
    public String name;
    public LinkedList items;
    public RecipientData contact;
}
