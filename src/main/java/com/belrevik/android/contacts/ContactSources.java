/*
 * Keeps the single ContactSource chosen for the running platform. init must run before getInstance
 * returns anything, and the volatile field makes the chosen instance visible to every thread.
 */
package com.belrevik.android.contacts;

import android.content.Context;
import android.os.Build;

import com.belrevik.android.contacts.legacy.LegacyContactSource;
import com.belrevik.android.contacts.provider.ContactsProviderSource;
import com.belrevik.android.util.DeviceInfo;

/** Holds the process-wide ContactSource for the device's contacts API. */
public final class ContactSources {
    private static volatile ContactSource instance;

    private ContactSources() {
    }

    public static void init(Context ctx) {
        // API level 5 (ECLAIR) and later get ContactsProviderSource, and older devices get
        // LegacyContactSource.
        instance = DeviceInfo.sdkInt >= Build.VERSION_CODES.ECLAIR ? new ContactsProviderSource(ctx) : new LegacyContactSource(ctx);
    }

    public static ContactSource getInstance() {
        // Returns null until init has run.
        return instance;
    }
}
