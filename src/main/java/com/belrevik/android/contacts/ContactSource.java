/*
 * Base type for reading the device's contacts, covering pick, insert and edit intents, vCard
 * export, e-mail and phone cursors and photo loading. Each subclass implements these against one
 * contacts API. ContactSources chooses which subclass the process uses.
 */
package com.belrevik.android.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.belrevik.android.vcard.VCard;

import java.io.IOException;

/** The phone's contacts: queries, vCards, photos and the contacts app's intents. */
public abstract class ContactSource {
    protected final Context context;
    protected final ContentResolver contentResolver;

    protected ContactSource(Context context) {
        this.context = context;
        // The resolver is fetched once here and shared by the subclasses' queries.
        this.contentResolver = context.getContentResolver();
    }

    public abstract Intent createPickIntent();

    public abstract Intent createInsertIntent(String name);

    public abstract Intent createInsertOrEditIntent(VCard card);

    public abstract VCard readVCard(Uri contactUri);

    public abstract ContactCursor queryEmails();

    public abstract ContactCursor queryPhones();

    public abstract Bitmap loadPhoto(Uri uri, int defaultResource) throws IOException;

    public static Intent fromUri(Uri contactUri) {
        // The view intent shows that contact in whatever app handles its Uri. It does not need a
        // ContactSource instance.
        return new Intent(Intent.ACTION_VIEW, contactUri);
    }
}
