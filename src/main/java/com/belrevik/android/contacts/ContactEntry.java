package com.belrevik.android.contacts;

/** One phone number, e-mail address or postal address of a contact. */
public final class ContactEntry {
    public final String mimeType;
    public final String type;
    public final String data;
    public final boolean primary;

    public ContactEntry(String mimeType, String type, String data, boolean primary) {
        this.mimeType = mimeType;
        this.type = type;
        this.data = data;
        this.primary = primary;
    }
}
