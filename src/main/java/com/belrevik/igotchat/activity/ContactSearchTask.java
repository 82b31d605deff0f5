/*
 * Searches the device's email and phone contacts for friends in two phases that share the cursor
 * fields. searchNetwork opens both cursors and sets the total count, so it must run before
 * fetchSuggestions. fetchSuggestions then walks emails first and phones second. For each contact
 * it builds a ContactInfo keyed by a normalized address and hands the queued entries to
 * collectMatches in batches. Each pass closes its cursor in a finally block and clears the field.
 * The user's own email is skipped, and phone numbers are formatted with the user's country code.
 */
package com.belrevik.igotchat.activity;

import com.belrevik.igotchat.error.AppException;
import com.belrevik.android.Logger;
import com.belrevik.android.contacts.ContactCursor;
import com.belrevik.android.contacts.ContactSources;
import com.belrevik.igotchat.R;
import com.belrevik.igotchat.core.App;
import com.belrevik.igotchat.message.User;

import org.json.JSONException;

final class ContactSearchTask extends FriendFinderTask {

    /**
     * Set by searchNetwork, then closed and nulled by fetchSuggestions once its pass is done;
     * fetchSuggestions relies on both being open.
     */
    private ContactCursor emailCursor = null;
    private ContactCursor phoneCursor = null;
    private final String countryCode;
    private final String ownPhone;
    private String ownEmail;

    /**
     * Prepares a search for contacts/friends from the device's common contacts.
     *
     * @param parentActivity the activity that initiates the search
     */
    public ContactSearchTask(FriendFinderActivity parentActivity) {

        super(parentActivity);

        // With no current user, the country code falls back to "+1" and the own email and phone
        // fall back to empty strings.
        User me = User.currentOrLoad();
        countryCode = (me != null) ? me.getCountryCode() : "+1";
        ownEmail = (me != null) ? me.email : "";
        ownPhone = (me != null) ? me.getFullPhoneNumber() : "";
    }

    @Override
    protected final void searchNetwork(SearchStats stats) {

        // This status is published before the two contact queries run; the formatted "searching"
        // text set below is only stored in stats, not published here.
        stats.statusText = context.getString(R.string.msg_retreiving_contacts);
        publishProgress(new SearchStats[]{stats});

        emailCursor = ContactSources.getInstance().queryEmails();
        phoneCursor = ContactSources.getInstance().queryPhones();

        // The total covers both sources, e.g. 30 email rows and 50 phone rows give 80, including
        // the user's own email row.
        stats.total = emailCursor.getCount() + phoneCursor.getCount();
        stats.statusText = String.format(context.getString(R.string.msg_searching_format),
                stats.searched, stats.total);
    }

    @Override
    protected final void fetchSuggestions(SearchStats stats) throws JSONException, AppException {

        // Email entries first, then phone numbers.
        String emailAddress = null;
        try {

            ListMultiMap<String, ContactInfo> emails = new ListMultiMap<String, ContactInfo>();
            // Cancellation stops the walk early, but entries already queued are still collected
            // after the loop.
            for (boolean hasNext = emailCursor.moveToFirst(); hasNext && ! isCancelled();

                    hasNext = emailCursor.moveToNext()) {

                // Reset on each row, so an error report never shows the previous row's address.
                emailAddress = null;

                try {
                    // Lowercased and trimmed so the same address always maps to the same key; a
                    // failure here is caught below and the loop moves on.
                    emailAddress = emailCursor.getData().toLowerCase().trim();

                    // The own address still counts as searched, so progress can reach the total.
                    if (emailAddress.equalsIgnoreCase(ownEmail)) {
                        stats.searched += 1;
                        continue;
                    }

                    String displayName = extractAddress(emailAddress);
                    ContactInfo contact = new ContactInfo(emailAddress, displayName,
                            emailCursor.getType(), emailCursor.getPersonId(), emailCursor.getContactUri());
                    emails.addEntry(emailAddress.toLowerCase(), contact);

                    // Search in batches once more than 20 entries are queued.
                    if (emails.size() > 20) {
                        // Sent each time the queue holds more than 20 entries, first at the 21st.
                        collectMatches("email", emails, stats);
                    }

                } catch (Exception ex) {
                    // One bad row is reported with its address and does not end the pass.
                    App.reportError(ex, emailAddress);
                }
            }

            // Collect any remaining entries now.
            if (emails.size() > 0) {
                collectMatches("email", emails, stats);
            }

        } finally {
            // Runs even when collectMatches throws, so the cursor is always closed before the
            // phone pass or before the exception leaves.
            emailCursor.close();
            emailCursor = null;
            App.collectGarbage();
        }

        // Phone entries.
        String phoneNumber = null;
        String formattedNumber = null;
        try {

            ListMultiMap<String, ContactInfo> phones = new ListMultiMap<String, ContactInfo>();
            for (boolean hasNext = phoneCursor.moveToFirst(); hasNext && ! isCancelled();

                    hasNext = phoneCursor.moveToNext()) {

                phoneNumber = null;
                formattedNumber = null;

                try {
                    phoneNumber = phoneCursor.getData();
                    // The formatted number becomes the key and address, and the raw number becomes
                    // the display name.
                    formattedNumber = User.formatPhoneNumber(countryCode, phoneNumber);

                    ContactInfo contact = new ContactInfo(formattedNumber, phoneNumber,
                            phoneCursor.getType(), phoneCursor.getPersonId(), phoneCursor.getContactUri());
                    phones.addEntry(formattedNumber, contact);

                    // Search in batches once more than 20 entries are queued.
                    if (phones.size() > 20) {
                        collectMatches("phone", phones, stats);
                    }

                } catch (Exception ex) {
                    // Reported with both the raw and the formatted number to show which step
                    // failed.
                    App.reportError(ex, phoneNumber, formattedNumber);
                }
            }

            // Collect any remaining entries now.
            if (phones.size() > 0) {
                collectMatches("phone", phones, stats);
            }

        } finally {
            phoneCursor.close();
            phoneCursor = null;
            App.collectGarbage();
        }
    }

    /**
     * Returns the text between the first '<' and the next '>' only if it is non-empty. Otherwise
     * it returns the input unchanged, e.g. "a<>" stays "a<>". Null input returns null, and any
     * exception is logged and the input returned.
     */
    private static String extractAddress(String input) {

        try {
            if (input == null) {
                return input;
            }

            int startPos = input.indexOf("<");
            if (startPos != -1) {
                int endPos = input.indexOf(">", startPos + 1);
                if (endPos > startPos + 1) {
                    return input.substring(startPos + 1, endPos);
                }
            }

            return input;

        } catch (Exception ex) {
            Logger.error(ex);
            return input;
        }
    }

}
