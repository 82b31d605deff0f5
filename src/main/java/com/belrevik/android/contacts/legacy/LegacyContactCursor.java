/*
 * Wraps a legacy Contacts provider cursor so each row yields its data value, person id and person
 * URI through ContactCursor, resolving column positions once and returning null or 0 when a column
 * is missing from the projection.
 */
package com.belrevik.android.contacts.legacy;

import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;

import com.belrevik.android.contacts.ContactCursor;

public final class LegacyContactCursor extends ContactCursor {

    private String mimeType;

    /**
     * Field initializers run after the superclass constructor, so the wrapped cursor is usable
     * here; a result of -1 means the projection lacks the column.
     */
    private int personIndex = cursor.getColumnIndex("person");

    private int nameIndex = cursor.getColumnIndex(Contacts.PeopleColumns.DISPLAY_NAME);

    private int kindIndex;

    private int dataIndex;

    public LegacyContactCursor(Cursor cursor) {
        super(cursor);
        this.kindIndex = this.cursor.getColumnIndex(Contacts.ContactMethodsColumns.KIND);
        this.dataIndex = this.cursor.getColumnIndex(Contacts.ContactMethodsColumns.DATA);
        mimeType = null;
    }

    /**
     * dataColumn names the column getData reads, such as a phone number column.
     */
    public LegacyContactCursor(Cursor cursor, String dataColumn, String mimeType) {
        super(cursor);
        this.dataIndex = this.cursor.getColumnIndex(dataColumn);
        this.kindIndex = mimeType != null ? -1 : this.cursor.getColumnIndex(Contacts.ContactMethodsColumns.DATA);
        this.mimeType = mimeType;
    }

    @Override
    public final String getData() {
        return dataIndex != -1 ? cursor.getString(dataIndex) : null;
    }

    @Override
    public final long getPersonId() {
        return personIndex != -1 ? cursor.getLong(personIndex) : 0l;
    }

    @Override
    public final Uri getContactUri() {
        return personIndex != -1 ? Uri.withAppendedPath(Contacts.People.CONTENT_URI, cursor.getString(personIndex)) : null;
    }
}
