package com.belrevik.android.contacts;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;

/** One e-mail address or phone number per row, with the contact it belongs to. */
public abstract class ContactCursor extends CursorWrapper {
    protected final Cursor cursor;

    protected ContactCursor(Cursor cursor) {
        super(cursor);
        this.cursor = cursor;
    }

    public abstract String getData();

    public abstract long getPersonId();

    public abstract Uri getContactUri();

    /** The contact's display name, or null when the cursor has no such column. */
    public String getType() {
        int index = cursor.getColumnIndex("display_name");
        return index == -1 ? null : cursor.getString(index);
    }
}
