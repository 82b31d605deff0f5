package com.belrevik.igotchat.activity;

import android.net.Uri;

/**
 * Descriptor for a phone/email contact.
 */
public final class ContactInfo {

    /**
     * The contact's address.
     */
    public final String address;

    /**
     * The display name; defaults to the address.
     */
    public String displayName;

    /**
     * The contact type.
     */
    public final String type;

    /**
     * The contact identifier.
     */
    public final long id;

    /**
     * The contact's record as a Uri.
     */
    public final Uri uri;

    public ContactInfo(String address, String displayName, String type, long id, Uri uri) {

        this.address = address;
        // A null display name falls back to the address, so displayName is null only when the
        // address is.
        this.displayName = (displayName == null) ? address : displayName;
        this.type = type;
        this.id = id;
        this.uri = uri;
    }

}
