/*
 * Builds a flat contact (name, company, title and a list of ContactEntry rows) from a VCard, so it
 * can be written to the phone's contacts. Phone numbers, e-mail addresses and postal addresses all
 * go through addEntries, which turns each vCard property into one entry tagged with the contacts
 * provider's MIME type for that kind of data.
 */
package com.belrevik.android.contacts;

import com.belrevik.android.vcard.VCard;
import com.belrevik.android.vcard.VCardProperty;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/** A whole contact, for converting between a vCard and the contacts provider. */
public final class ContactInfo {
    public static final String[] PHONE_TYPES = {"CUSTOM", "HOME", "MOBILE", "WORK", "WORKFAX", "HOMEFAX", "PAGER", "OTHER"};
    public static final String[] CONTACT_METHOD_TYPES = {"CUSTOM", "HOME", "WORK", "OTHER"};

    public String name;
    public String company;
    public String title;
    /**
     * A raw list of ContactEntry. It stays null until the first addEntry, so readers must allow
     * for null.
     */
    public LinkedList entries;

    public ContactInfo() {
    }

    public ContactInfo(VCard card) {
        String fullName = card.getPropertyValue("FN");
        if (fullName != null) {
            // FN takes priority. N is used only when FN is absent, and with neither, name stays
            // null.
            name = VCard.unescape(fullName);
        } else if (card.getPropertyValue("N") != null) {
            // N is family;given;...
            List parts = VCard.splitValues(card.getPropertyValue("N"));
            String family = parts.size() > 0 ? (String) parts.get(0) : "";
            String given = parts.size() > 1 ? (String) parts.get(1) : "";
            // For example, N "Doe;John" gives "John Doe", and N "Doe" gives " Doe", which trim
            // turns into "Doe".
            name = (given + " " + family).trim();
        }
        String org = card.getPropertyValue("ORG");
        if (org != null) {
            // Only the first ORG component is kept, so "Acme;Sales" gives "Acme".
            company = VCard.unescape((String) VCard.splitValues(org).get(0));
        }
        String jobTitle = card.getPropertyValue("TITLE");
        if (jobTitle != null) {
            title = VCard.unescape(jobTitle);
        }
        addEntries(card, "TEL", "vnd.android.cursor.item/phone_v2");
        addEntries(card, "EMAIL", "vnd.android.cursor.item/email_v2");
        addEntries(card, "ADR", "vnd.android.cursor.item/postal-address_v2");
    }

    private void addEntries(VCard card, String property, String mimeType) {
        Set props = card.getProperties(property);
        if (props == null) {
            return;
        }
        for (Iterator it = props.iterator(); it.hasNext(); ) {
            VCardProperty prop = (VCardProperty) it.next();
            String data = prop.getValue();
            if (property.equals("ADR")) {
                // The address parts, left escaped: the intent code unescapes them.
                StringBuilder address = new StringBuilder();
                // Empty parts are skipped so that unused address fields add no blank lines. For
                // example, ";;Main St 1;Town;;12345;" gives "Main St 1\nTown\n12345".
                for (Iterator parts = VCard.splitValues(data).iterator(); parts.hasNext(); ) {
                    String part = (String) parts.next();
                    if (part.length() > 0) {
                        address.append(address.length() > 0 ? "\n" : "").append(part);
                    }
                }
                data = address.toString();
            }
            // A property counts as preferred when PREF appears, in upper or lower case, under TYPE
            // or under the empty parameter name.
            boolean primary = prop.hasParam("TYPE", "PREF") || prop.hasParam("TYPE", "pref")
                    || prop.hasParam("", "PREF") || prop.hasParam("", "pref");
            addEntry(mimeType, prop.getTypeOrDefault(null), data, primary);
        }
    }

    public void addEntry(String mimeType, String type, String data, boolean primary) {
        if (entries == null) {
            entries = new LinkedList();
        }
        entries.add(new ContactEntry(mimeType, type, data, primary));
    }

    public String getName() {
        // Never null, so a caller can show or compare the name without a null check.
        return name == null ? "" : name;
    }
}
