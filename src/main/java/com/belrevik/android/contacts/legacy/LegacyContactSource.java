/*
 * Reads, creates and lists people through the legacy Contacts provider. queryContact builds a
 * ContactInfo from four queries keyed by the person id (person, organizations, phones, contact
 * methods), and readVCard turns that into a VCard with FN, N, TITLE, ORG, TEL, EMAIL and ADR
 * properties. createInsertOrEditIntent goes the other way, copying a VCard's fields into insert
 * extras. queryEmails and queryPhones wrap sorted list queries in LegacyContactCursor, and the
 * pick, insert and photo methods delegate to platform intents and helpers.
 */
package com.belrevik.android.contacts.legacy;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Contacts;
import android.provider.Contacts.Intents;

import com.belrevik.util.IoUtils;
import com.belrevik.android.contacts.ContactCursor;
import com.belrevik.android.contacts.ContactEntry;
import com.belrevik.android.contacts.ContactInfo;
import com.belrevik.android.contacts.ContactSource;
import com.belrevik.android.image.BitmapDecoder;
import com.belrevik.android.vcard.VCard;
import com.belrevik.android.vcard.VCardProperty;

import java.util.LinkedList;

public final class LegacyContactSource extends ContactSource {

    public LegacyContactSource(Context context) {
        super(context);
    }

    @Override
    public final Intent createPickIntent() {
        return new Intent(Intent.ACTION_PICK, Contacts.People.CONTENT_URI);
    }

    /**
     * Expects a URI whose last segment is the numeric person id; a non-numeric segment makes
     * Long.parseLong throw NumberFormatException, and an id with no row throws
     * IllegalStateException.
     */
    private ContactInfo queryContact(Uri uri) {
        final ContactInfo contact = new ContactInfo();
        Cursor people = null;
        Cursor orgs = null;
        Cursor phones = null;
        Cursor items = null;
        try {
            final long personId = Long.parseLong(uri.getLastPathSegment());
            final String[] selectionArgs = new String[]{Long.toString(personId)};
            // Load the contact
            people = this.contentResolver.query(Contacts.People.CONTENT_URI, null, "people._id=?", selectionArgs, null);
            if (!people.moveToFirst()) {
                throw new IllegalStateException(String.format("Invalid Contact [%d]", personId));
            }
            int idx = people.getColumnIndex(Contacts.PeopleColumns.NAME);
            contact.name = people.getString(idx);
            // NAME can be null for a person, and DISPLAY_NAME then supplies the name.
            if (contact.name == null) {
                contact.name = people.getString(people.getColumnIndex(Contacts.People.DISPLAY_NAME));
            }
            // Load contact.company
            orgs = this.contentResolver.query(Contacts.Organizations.CONTENT_URI, null, "person" + "=?", selectionArgs, null);
            int companyIdx = orgs.getColumnIndex(Contacts.OrganizationColumns.COMPANY);
            int titleIdx = orgs.getColumnIndex(Contacts.OrganizationColumns.TITLE);
            int primaryIdx = orgs.getColumnIndex(Contacts.OrganizationColumns.ISPRIMARY);
            // Each primary row overwrites company and title, so with several primary organizations
            // the last one the cursor returns wins; non-primary rows are ignored.
            for (boolean hasItem = orgs.moveToFirst(); hasItem; hasItem = orgs.moveToNext()) {
                boolean primary = orgs.getInt(primaryIdx) != 0;
                if (primary) {
                    contact.company = orgs.getString(companyIdx);
                    contact.title = orgs.getString(titleIdx);
                }
            }
            // Use the company as name when the contact has none
            if (contact.name == null || contact.name.length() == 0) {
                // The company moves into name and is cleared so it is not also written as ORG
                // later; with no primary organization both end up null.
                contact.name = contact.company;
                contact.company = null;
            }
            // Load contact.phones
            phones = this.contentResolver.query(Contacts.Phones.CONTENT_URI, null, "person" + "=?", selectionArgs, null);
            int typeIdx = phones.getColumnIndex(Contacts.PhonesColumns.TYPE);
            int numberIdx = phones.getColumnIndex(Contacts.PhonesColumns.NUMBER);
            primaryIdx = phones.getColumnIndex(Contacts.PhonesColumns.ISPRIMARY);
            for (boolean hasItem = phones.moveToFirst(); hasItem; hasItem = phones.moveToNext()) {
                // The stored type code is used as an index into PHONE_TYPES, so a code outside
                // that array's bounds throws ArrayIndexOutOfBoundsException.
                String type = ContactInfo.PHONE_TYPES[phones.getInt(typeIdx)];
                String data = phones.getString(numberIdx);
                boolean primary = phones.getInt(primaryIdx) != 0;
                contact.addEntry("vnd.android.cursor.item/phone_v2", type, data, primary);
            }
            // Load contact.emails and contact.addresses
            items = this.contentResolver.query(Contacts.ContactMethods.CONTENT_URI, null, "person" + "=?", selectionArgs, null);
            int kindIdx = items.getColumnIndex(Contacts.ContactMethodsColumns.KIND);
            typeIdx = items.getColumnIndex(Contacts.ContactMethodsColumns.TYPE);
            int dataIdx = items.getColumnIndex(Contacts.ContactMethodsColumns.DATA);
            primaryIdx = items.getColumnIndex(Contacts.ContactMethodsColumns.ISPRIMARY);
            for (boolean hasItem = items.moveToFirst(); hasItem; hasItem = items.moveToNext()) {
                int kind = items.getInt(kindIdx);
                // Contact methods also hold kinds other than email and postal; those rows are
                // skipped.
                if (kind != Contacts.KIND_EMAIL && kind != Contacts.KIND_POSTAL) {
                    continue;
                }
                String mimeType = kind == Contacts.KIND_EMAIL ? "vnd.android.cursor.item/email_v2" : "vnd.android.cursor.item/postal-address_v2";
                // Email and postal rows share the CONTACT_METHOD_TYPES table for their type
                // labels.
                String type = ContactInfo.CONTACT_METHOD_TYPES[items.getInt(typeIdx)];
                String data = items.getString(dataIdx);
                boolean primary = items.getInt(primaryIdx) != 0;
                contact.addEntry(mimeType, type, data, primary);
            }
        } finally {
            // All four cursors reach closeQuietly whether the method returns or throws partway;
            // any query not yet run leaves its cursor null at this point.
            IoUtils.closeQuietly(people);
            IoUtils.closeQuietly(orgs);
            IoUtils.closeQuietly(phones);
            IoUtils.closeQuietly(items);
        }
        return contact;
    }

    @Override
    public final Intent createInsertIntent(String name) {
        // A null name adds no NAME extra.
        Intent intent = new Intent(Intent.ACTION_INSERT, Contacts.People.CONTENT_URI);
        if (name != null) {
            intent.putExtra(Intents.Insert.NAME, name);
        }
        return intent;
    }

    @Override
    public final Intent createInsertOrEditIntent(VCard contact) {
        final ContactInfo info = new ContactInfo(contact);
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(Contacts.People.CONTENT_ITEM_TYPE);
        intent.putExtra(Intents.Insert.NAME, info.name);
        if (info.company != null) {
            // The plain "title" extra is written with the company first and overwritten by the job
            // title when one exists, so it ends up holding the title if present, otherwise the
            // company.
            intent.putExtra("title", info.company);
            intent.putExtra(Intents.Insert.COMPANY, info.company);
        }
        if (info.title != null) {
            intent.putExtra("title", info.title);
            intent.putExtra(Intents.Insert.JOB_TITLE, info.title);
        }
        if (info.entries != null) {
            for (ContactEntry entry : (LinkedList<ContactEntry>) info.entries) {
                // Phones fill the primary, secondary and tertiary slots in list order, and only
                // the first slot carries the primary flag; a slot counts as taken once its extra
                // is non-null, so an entry with null data leaves it free for the next entry, and
                // entries past the third filled slot are dropped.
                if (entry.mimeType.equalsIgnoreCase("vnd.android.cursor.item/phone_v2")) {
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
                } else if (entry.mimeType.equalsIgnoreCase("vnd.android.cursor.item/email_v2")) {
                    // Emails follow the same three-slot rule as phones.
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
                } else if (entry.mimeType.equalsIgnoreCase("vnd.android.cursor.item/postal-address_v2")) {
                    // Only the first postal address with non-null data is kept. Its type goes
                    // through toEmailType because addresses use the same contact-method type codes
                    // as emails, and its data is unescaped from vCard form.
                    if (intent.getStringExtra(Intents.Insert.POSTAL) != null) {
                        continue;
                    }
                    intent.putExtra(Intents.Insert.POSTAL_TYPE, toEmailType(entry.type));
                    intent.putExtra(Intents.Insert.POSTAL, VCard.unescape(entry.data));
                    intent.putExtra(Intents.Insert.POSTAL_ISPRIMARY, entry.primary);
                }
            }
        }
        return intent;
    }

    /**
     * Maps a vCard TYPE label, ignoring case, to a contact-method type code; "work" gives
     * TYPE_WORK, while null or an unlisted label such as "INTERNET" gives TYPE_OTHER.
     */
    private static int toEmailType(String type) {
        return type == null ? Contacts.ContactMethodsColumns.TYPE_OTHER :
            type.equalsIgnoreCase("HOME") ? Contacts.ContactMethodsColumns.TYPE_HOME :
            type.equalsIgnoreCase("WORK") ? Contacts.ContactMethodsColumns.TYPE_WORK :
            type.equalsIgnoreCase("CUSTOM") ? Contacts.ContactMethodsColumns.TYPE_CUSTOM :
            Contacts.ContactMethodsColumns.TYPE_OTHER;
    }

    /**
     * Maps a vCard phone TYPE label, ignoring case, to a phone type code; both "CELL" and "MOBILE"
     * give TYPE_MOBILE, and null or an unlisted label such as "VOICE" gives TYPE_OTHER.
     */
    private static int toPhoneType(String type) {
        return type == null ? Contacts.PhonesColumns.TYPE_OTHER :
            type.equalsIgnoreCase("HOME") ? Contacts.PhonesColumns.TYPE_HOME :
            type.equalsIgnoreCase("WORK") ? Contacts.PhonesColumns.TYPE_WORK :
            type.equalsIgnoreCase("CELL") || type.equalsIgnoreCase("MOBILE") ? Contacts.PhonesColumns.TYPE_MOBILE :
            type.equalsIgnoreCase("WORKFAX") ? Contacts.PhonesColumns.TYPE_FAX_WORK :
            type.equalsIgnoreCase("HOMEFAX") ? Contacts.PhonesColumns.TYPE_FAX_HOME :
            type.equalsIgnoreCase("PAGER") ? Contacts.PhonesColumns.TYPE_PAGER :
            type.equalsIgnoreCase("CUSTOM") ? Contacts.PhonesColumns.TYPE_CUSTOM :
            Contacts.PhonesColumns.TYPE_OTHER;
    }

    /**
     * Builds the card from queryContact, so the same URI rules and exceptions apply.
     */
    @Override
    public final VCard readVCard(Uri uri) {
        final ContactInfo info = queryContact(uri);
        String name = info.getName();
        String data;
        final VCard card = new VCard();
        VCardProperty field = new VCardProperty("FN", name);
        card.addProperty(field);
        // N is written only when the name contains a space: text after the first space becomes the
        // family name and text before it the given name, so "Ada King Lovelace" gives N "King
        // Lovelace;Ada", each part escaped. A single-word name gets FN only.
        int len = name.indexOf(" ");
        if (len != -1) {
            data = VCard.escape(name.substring(len + 1)) + ";" + VCard.escape(name.substring(0, len));
            field = new VCardProperty("N", data);
            card.addProperty(field);
        }
        if (info.title != null) {
            field = new VCardProperty("TITLE", info.title);
            card.addProperty(field);
        }
        if (info.company != null) {
            field = new VCardProperty("ORG", info.company);
            card.addProperty(field);
        }
        if (info.entries != null) {
            for (ContactEntry entry : (LinkedList<ContactEntry>) info.entries) {
                field = null;
                // Entries are built from these same literals, so identity comparison holds
                if (entry.mimeType == "vnd.android.cursor.item/phone_v2") {
                    field = new VCardProperty("TEL", entry.data);
                } else if (entry.mimeType == "vnd.android.cursor.item/email_v2") {
                    field = new VCardProperty("EMAIL", entry.data);
                } else if (entry.mimeType == "vnd.android.cursor.item/postal-address_v2") {
                    // The whole address string goes into the third of ADR's seven
                    // semicolon-separated components, the street slot, with the others empty; it
                    // is escaped first, matching the unescape applied when building insert
                    // intents.
                    data = ";;" + VCard.escape(entry.data) + ";;;;";
                    field = new VCardProperty("ADR", data);
                }
                // Entries with any other MIME type produce no property.
                if (field == null) {
                    continue;
                }
                if (entry.type != null) {
                    field.addParam("TYPE", entry.type);
                }
                // A primary entry gets a second TYPE parameter of PREF besides its own type label.
                if (entry.primary) {
                    field.addParam("TYPE", "PREF");
                }
                card.addProperty(field);
            }
        }
        return card;
    }

    /**
     * Lists every email row across all people, sorted by address; the one-argument
     * LegacyContactCursor constructor reads the DATA column as each row's value.
     */
    @Override
    public final ContactCursor queryEmails() {
        String projection[] = {
            "person",
            Contacts.ContactMethodsColumns.DATA,
            Contacts.PeopleColumns.DISPLAY_NAME,
            Contacts.ContactMethodsColumns.KIND,
        };
        // The selection embeds the KIND_EMAIL constant directly, so no selection arguments are
        // passed.
        String selection = Contacts.ContactMethodsColumns.KIND + "=" + Contacts.KIND_EMAIL;
        String sort = Contacts.ContactMethodsColumns.DATA + " ASC";
        Cursor cursor = this.contentResolver.query(Contacts.ContactMethods.CONTENT_URI, projection, selection, null, sort);
        return new LegacyContactCursor(cursor);
    }

    /**
     * Lists every phone row with no selection, sorted by NUMBER_KEY; the cursor is told to read
     * NUMBER as its data column, and passing a MIME type leaves its kind index at -1.
     */
    @Override
    public final ContactCursor queryPhones() {
        String projection[] = {
            "person",
            Contacts.PhonesColumns.NUMBER,
            Contacts.PeopleColumns.DISPLAY_NAME,
        };
        String sort = Contacts.PhonesColumns.NUMBER_KEY + " ASC";
        Cursor cursor = this.contentResolver.query(Contacts.Phones.CONTENT_URI, projection, null, null, sort);
        return new LegacyContactCursor(cursor, Contacts.PhonesColumns.NUMBER, "vnd.android.cursor.item/phone_v2");
    }

    /**
     * Decodes with the shared options from BitmapDecoder; loadContactPhoto returns the
     * defaultResource image when the person has no photo.
     */
    @Override
    public final Bitmap loadPhoto(Uri uri, int defaultResource) {
        BitmapFactory.Options options = BitmapDecoder.obtainOptions();
        Bitmap photo = Contacts.People.loadContactPhoto(this.context, uri, defaultResource, options);
        return photo;
    }
}
