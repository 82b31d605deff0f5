/*
 * Adapts a ContactsContract data cursor to ContactCursor, locating the contact id, lookup key and
 * DATA1 columns once in the constructor so each row can yield its value, its contact id and a
 * contact URI.
 */
package com.belrevik.android.contacts.provider;

import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;

import com.belrevik.android.contacts.ContactCursor;

public final class ContactsProviderCursor extends ContactCursor {
    private int contactIdIndex;
    private int lookupIndex;
    private int mimeTypeIndex;
    private int data1Index;

    public ContactsProviderCursor(Cursor cursor) {
        super(cursor);
        contactIdIndex = cursor.getColumnIndex(CommonDataKinds.Phone.CONTACT_ID);
        lookupIndex = cursor.getColumnIndex(CommonDataKinds.Phone.LOOKUP_KEY);
        mimeTypeIndex = cursor.getColumnIndex(CommonDataKinds.Phone.MIMETYPE);
        // Phone.NUMBER is the generic DATA1 column, so this also yields the value of other data
        // kinds such as email addresses.
        data1Index = cursor.getColumnIndex(CommonDataKinds.Phone.NUMBER);
    }

    /**
     * Prefers a lookup URI built from both id and lookup key, then the lookup key alone, then the
     * bare id, and returns null when the projection has neither column.
     */
    @Override
    public final Uri getContactUri() {
        final Uri contactUri;
        if (contactIdIndex != -1 && lookupIndex != -1) {
            final long contactId = cursor.getLong(contactIdIndex);
            final String lookupKey = cursor.getString(lookupIndex);
            contactUri = Contacts.getLookupUri(contactId, lookupKey);
        } else if (lookupIndex != -1) {
            final String lookupKey = cursor.getString(lookupIndex);
            contactUri = Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI, lookupKey);
        } else if (contactIdIndex != -1) {
            final String contactId = cursor.getString(contactIdIndex);
            contactUri = Uri.withAppendedPath(Contacts.CONTENT_URI, contactId);
        } else {
            contactUri = null;
        }
        return contactUri;
    }

    @Override
    public final String getData() {
        return data1Index != -1 ? cursor.getString(data1Index) : null;
    }

    @Override
    public final long getPersonId() {
        // Returns 0 when the contact id column is absent.
        return contactIdIndex != -1 ? cursor.getLong(contactIdIndex) : 0l;
    }
}
