package com.belrevik.android.contacts;

import android.content.Context;

import com.belrevik.android.contacts.legacy.LegacyContactSource;
import com.belrevik.android.contacts.provider.ContactsProviderSource;
import com.belrevik.android.util.DeviceInfo;

/** Holds the process-wide ContactSource for the device's contacts API. */
public final class DiskCaches {
    private static volatile ContactSource instance;

    private DiskCaches() {
    }

    public static void init(Context ctx) {
        instance = DeviceInfo.sdkInt >= 5 ? new ContactsProviderSource(ctx) : new LegacyContactSource(ctx);
    }

    public static ContactSource getInstance() {
        return instance;
    }
}
