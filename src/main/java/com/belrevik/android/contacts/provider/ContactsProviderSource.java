/*
 * Acts as the ContactSource for the ContactsContract provider, working through the contentResolver
 * and context held by the superclass. Pick and insert intents target Contacts.CONTENT_URI, and
 * phone or email listings query the Data table and wrap the rows in ContactsProviderCursor. Photos
 * are loaded by resolving a contact URI to a lookup URI and decoding the stream with
 * BitmapDecoder. A VCard becomes insert-or-edit intent extras through ContactInfo, and readVCard
 * goes the other way by fetching the provider's vCard export and handing the text to VCardParser.
 */
package com.belrevik.android.contacts.provider;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Intents;

import com.belrevik.android.Logger;
import com.belrevik.android.contacts.ContactCursor;
import com.belrevik.android.contacts.ContactEntry;
import com.belrevik.android.contacts.ContactInfo;
import com.belrevik.android.contacts.ContactSource;
import com.belrevik.android.image.BitmapDecoder;
import com.belrevik.android.vcard.VCard;
import com.belrevik.android.vcard.VCardException;
import com.belrevik.android.vcard.VCardParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

public final class ContactsProviderSource extends ContactSource {

    public ContactsProviderSource(Context context) {
        super(context);
    }

    @Override
    public final Intent createInsertIntent(String name) {
        // Without a name the NAME extra is left out entirely, so the insert screen opens with no
        // preset name.
        Intent intent = new Intent(Intent.ACTION_INSERT, Contacts.CONTENT_URI);
        if (name != null) {
            intent.putExtra(Intents.Insert.NAME, name);
        }
        return intent;
    }

    @Override
    public final Intent createPickIntent() {
        // The picked result is a contact URI, which is the kind of URI readVCard and loadPhoto
        // accept.
        return new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI);
    }

    @Override
    public final ContactCursor queryEmails() {
        // CONTACT_ID, LOOKUP_KEY and MIMETYPE are projected so that ContactsProviderCursor finds
        // its column indices. Email.DATA is the shared data1 column, which the cursor reads under
        // the name Phone.NUMBER.
        String projection[] = {
            CommonDataKinds.Email.CONTACT_ID,
            CommonDataKinds.Email.LOOKUP_KEY,
            CommonDataKinds.Email.DATA,
            Contacts.DISPLAY_NAME,
            CommonDataKinds.Email.MIMETYPE,
        };
        // The mimetype is bound as a selection argument, so only email rows are returned from the
        // shared Data table.
        String selection = CommonDataKinds.Email.MIMETYPE + "=?";
        String args[] = {CommonDataKinds.Email.CONTENT_ITEM_TYPE};
        String sort = CommonDataKinds.Email.DATA + " ASC";
        Cursor cursor = this.contentResolver.query(Data.CONTENT_URI, projection, selection, args, sort);
        return new ContactsProviderCursor(cursor);
    }

    @Override
    public final ContactCursor queryPhones() {
        String projection[] = {
            CommonDataKinds.Phone.CONTACT_ID,
            CommonDataKinds.Phone.LOOKUP_KEY,
            CommonDataKinds.Phone.NUMBER,
            Contacts.DISPLAY_NAME,
            CommonDataKinds.Phone.MIMETYPE,
        };
        String selection = CommonDataKinds.Phone.MIMETYPE + "=?";
        String args[] = {CommonDataKinds.Phone.CONTENT_ITEM_TYPE};
        // Numbers are sorted as their stored text, not by any normalised key.
        String sort = CommonDataKinds.Phone.NUMBER + " ASC";
        Cursor cursor = this.contentResolver.query(Data.CONTENT_URI, projection, selection, args, sort);
        return new ContactsProviderCursor(cursor);
    }

    @Override
    public final Bitmap loadPhoto(Uri uri, int defaultResource) throws IOException {
        // Stays null when the contact has no photo stream.
        Bitmap bm = null;
        // A null URI, or one that no longer resolves to a contact, returns null instead of the
        // default resource.
        final Uri lookupUri = uri != null ? Contacts.lookupContact(this.contentResolver, uri) : null;
        if (lookupUri == null) {
            return null;
        }
        // Null when the contact has no photo, and the method then returns null.
        InputStream stream = Contacts.openContactPhotoInputStream(this.context.getContentResolver(), lookupUri);
        if (stream != null) {
            final BitmapFactory.Options options = BitmapDecoder.obtainOptions();
            bm = BitmapDecoder.applyTransforms(stream, options, null);
            // The stream is closed after decoding. An IOException from close reaches the caller,
            // as the signature declares.
            stream.close();
        }
        return bm;
    }

    /**
     * Mirrors the legacy version using ContactsContract keys. Slots hold at most three phones,
     * three emails and one postal address, filled in list order, and extra entries are dropped.
     */
    @Override
    public final Intent createInsertOrEditIntent(VCard contact) {
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        // The item type tells the receiving contacts app that a single contact is to be inserted
        // or edited.
        intent.setType(Contacts.CONTENT_ITEM_TYPE);
        // ContactInfo pulls the name, company, title and entry list out of the vCard before any
        // extras are written.
        final ContactInfo info = new ContactInfo(contact);
        intent.putExtra(Intents.Insert.NAME, info.name);
        // Company and job title each go to their own key, so neither replaces the other.
        if (info.company != null) {
            intent.putExtra(Intents.Insert.COMPANY, info.company);
        }
        if (info.title != null) {
            intent.putExtra(Intents.Insert.JOB_TITLE, info.title);
        }
        if (info.entries != null) {
            // Example: with four phone entries, the first fills PHONE along with its primary flag,
            // the second SECONDARY_PHONE, the third TERTIARY_PHONE, and the fourth finds no free
            // slot and is dropped.
            for (ContactEntry entry : (LinkedList<ContactEntry>) info.entries) {
                if (entry.mimeType.equalsIgnoreCase(CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                    // A slot counts as free while its string extra reads null. An entry whose data
                    // is null therefore leaves the slot looking free, and the next phone may take
                    // it.
                    if (intent.getStringExtra(Intents.Insert.PHONE) == null) {
                        intent.putExtra(Intents.Insert.PHONE_TYPE, toPhoneType(entry.type));
                        intent.putExtra(Intents.Insert.PHONE, entry.data);
                        intent.putExtra(Intents.Insert.PHONE_ISPRIMARY, entry.primary);
                    } else if (intent.getStringExtra(Intents.Insert.SECONDARY_PHONE) == null) {
                        intent.putExtra(Intents.Insert.SECONDARY_PHONE_TYPE, toPhoneType(entry.type));
                        intent.putExtra(Intents.Insert.SECONDARY_PHONE, entry.data);
                    } else if (intent.getStringExtra(Intents.Insert.TERTIARY_PHONE) == null) {
                        intent.putExtra(Intents.Insert.TERTIARY_PHONE_TYPE, toPhoneType(entry.type));
                        intent.putExtra(Intents.Insert.TERTIARY_PHONE, entry.data);
                    }
                } else if (entry.mimeType.equalsIgnoreCase(CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
                    if (intent.getStringExtra(Intents.Insert.EMAIL) == null) {
                        intent.putExtra(Intents.Insert.EMAIL_TYPE, toEmailType(entry.type));
                        intent.putExtra(Intents.Insert.EMAIL, entry.data);
                        intent.putExtra(Intents.Insert.EMAIL_ISPRIMARY, entry.primary);
                    } else if (intent.getStringExtra(Intents.Insert.SECONDARY_EMAIL) == null) {
                        intent.putExtra(Intents.Insert.SECONDARY_EMAIL_TYPE, toEmailType(entry.type));
                        intent.putExtra(Intents.Insert.SECONDARY_EMAIL, entry.data);
                    } else if (intent.getStringExtra(Intents.Insert.TERTIARY_EMAIL) == null) {
                        intent.putExtra(Intents.Insert.TERTIARY_EMAIL_TYPE, toEmailType(entry.type));
                        intent.putExtra(Intents.Insert.TERTIARY_EMAIL, entry.data);
                    }
                } else if (entry.mimeType.equalsIgnoreCase(CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)) {
                    // Only the first postal address fits in the intent, so later ones are skipped.
                    if (intent.getStringExtra(Intents.Insert.POSTAL) != null) {
                        continue;
                    }
                    // Postal types go through the email mapping, so only HOME and WORK are
                    // recognised. The StructuredPostal constants have the same numeric values as
                    // the Email ones.
                    intent.putExtra(Intents.Insert.POSTAL_TYPE, toEmailType(entry.type));
                    // The stored address keeps vCard escaping, which is removed before it goes in
                    // as plain text.
                    intent.putExtra(Intents.Insert.POSTAL, VCard.unescape(entry.data));
                    intent.putExtra(Intents.Insert.POSTAL_ISPRIMARY, entry.primary);
                }
            }
        }
        return intent;
    }

    /**
     * Only the names listed map to a specific type. Null or anything else becomes TYPE_OTHER.
     */
    private static int toPhoneType(String type) {
        // Matching ignores case, so "mobile" gives TYPE_MOBILE, while a name that is not listed,
        // such as "CELL" or "PAGER", gives TYPE_OTHER.
        return type == null ? CommonDataKinds.Phone.TYPE_OTHER :
            type.equalsIgnoreCase("HOME") ? CommonDataKinds.Phone.TYPE_HOME :
            type.equalsIgnoreCase("WORK") ? CommonDataKinds.Phone.TYPE_WORK :
            type.equalsIgnoreCase("MOBILE") ? CommonDataKinds.Phone.TYPE_MOBILE :
            type.equalsIgnoreCase("HOMEFAX") ? CommonDataKinds.Phone.TYPE_FAX_HOME :
            type.equalsIgnoreCase("WORKFAX") ? CommonDataKinds.Phone.TYPE_FAX_WORK :
            CommonDataKinds.Phone.TYPE_OTHER;
    }

    /**
     * Only HOME and WORK are recognised. Null or anything else becomes TYPE_OTHER.
     */
    private static int toEmailType(String type) {
        // For example, "CUSTOM" gives TYPE_OTHER here.
        return type == null ? CommonDataKinds.Email.TYPE_OTHER :
            type.equalsIgnoreCase("HOME") ? CommonDataKinds.Email.TYPE_HOME :
            type.equalsIgnoreCase("WORK") ? CommonDataKinds.Email.TYPE_WORK :
            CommonDataKinds.Email.TYPE_OTHER;
    }

    @Override
    public final VCard readVCard(Uri contactUri) {
        // Only IOException and VCardException are caught and logged. Runtime exceptions from the
        // resolver or the URI reach the caller.
        try {
            AssetFileDescriptor fd;
            String lookupKey = null;
            if (contactUri != null) {
                // The vCard URI needs a lookup key, so a plain contact URI is first converted to a
                // lookup URI. A URI that already starts with the lookup prefix is used as is.
                final Uri requestUri = !contactUri.toString().startsWith(Contacts.CONTENT_LOOKUP_URI.toString())
                        ? Contacts.getLookupUri(this.contentResolver, contactUri) : contactUri;
                if (requestUri != null) {
                    // Example: contacts/lookup/abc/42 splits into the segments contacts, lookup,
                    // abc and 42, which yields the key "abc".
                    List<String> segments = requestUri.getPathSegments();
                    // Lookup URIs have the path contacts/lookup/<key>/..., so the key is the third
                    // segment.
                    if (segments.size() > 2 && segments.get(0).equals("contacts") && segments.get(1).equals("lookup")) {
                        lookupKey = segments.get(2);
                    }
                    if (lookupKey != null) {
                        // Only the key is appended to the vCard URI. The contact id segment is not
                        // used.
                        Uri uri = Uri.withAppendedPath(Contacts.CONTENT_VCARD_URI, lookupKey);
                        // The provider exports the contact as vCard text through a file descriptor
                        // opened on CONTENT_VCARD_URI plus the key.
                        fd = contentResolver.openAssetFileDescriptor(uri, "r");
                        StringBuffer buffer = new StringBuffer();
                        FileInputStream input = fd.createInputStream();
                        // The reader has no explicit charset, so it decodes with the platform
                        // default, which on Android is UTF-8.
                        InputStreamReader reader = new InputStreamReader(input);
                        char results[] = new char[1024];
                        int count;
                        // Reads in 1024-char chunks until the end of the stream.
                        while ((count = reader.read(results)) > 0) {
                            buffer.append(results, 0, count);
                        }
                        // All three handles are closed before parsing, so a VCardException from
                        // parse happens only after the descriptor is released.
                        reader.close();
                        input.close();
                        fd.close();
                        return VCardParser.parse(buffer.toString());
                    }
                }
            }
        } catch (IOException e) {
            // After logging, control falls through to the null return below.
            Logger.error(e);
        } catch (VCardException e) {
            Logger.error(e);
        }
        // Reached for a null or unresolvable URI, for a path with no lookup key, and after a
        // logged I/O or parse failure.
        return null;
    }
}
