/*
 * Keeps an in-memory index of friend user names and friendly names read from the friend table,
 * shared by all callers through static fields. sortedNames holds both kinds of name in
 * ContactSorter order for fragment and exact lookups, while the two maps translate between them.
 * load only appends, so reset, which clears all three structures first, is the way to rebuild
 * after the table changes.
 */
package com.belrevik.igotchat.database;

import android.database.Cursor;

import com.belrevik.util.ContactSorter;
import com.belrevik.util.IndexRange;
import com.belrevik.igotchat.core.App;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;

public final class FriendNameCache {
    private static final Vector sortedNames = new Vector();
    private static final HashMap nameByFriendlyName = new HashMap();
    private static final HashMap friendlyNameByName = new HashMap();

    public static void load() {
        String[] projection = new String[2];
        projection[0] = "UserName";
        projection[1] = "FriendlyName";
        Cursor c = App.chatDatabase.query("[FRIEND]", projection, null, new Object[0]);
        try {
            boolean res = c.moveToFirst();
            while (res) {
                String userName = c.getString(0);
                String friendlyName = c.getString(1);
                sortedNames.add(userName);
                // A missing or empty friendly name maps the user to itself, so every user name is
                // a key of friendlyNameByName. Only real friendly names enter sortedNames and
                // nameByFriendlyName.
                if (friendlyName == null || friendlyName.length() <= 0) {
                    friendlyNameByName.put(userName, userName);
                } else {
                    sortedNames.add(friendlyName);
                    nameByFriendlyName.put(friendlyName, userName);
                    friendlyNameByName.put(userName, friendlyName);
                }
                res = c.moveToNext();
            }
            ContactSorter.sort(sortedNames);
        } finally {
            c.close();
        }
    }

    /**
     * Returns user names, not friendly names: an entry that is not a user-name key is mapped back.
     * Example: user bob with friendly name Robert and a fragment matching both gives entries bob
     * and Robert; Robert maps to bob, and the duplicate check leaves [bob]. Returns null when
     * ContactSorter finds no range.
     */
    public static LinkedList findNames(String fragment) {
        IndexRange range = ContactSorter.findRange(sortedNames, fragment);
        if (range == null) {
            return null;
        }
        LinkedList names = new LinkedList();
        for (int i = range.first; i <= range.last; i++) {
            String friendlyName = (String) sortedNames.get(i);
            if (!friendlyNameByName.containsKey(friendlyName)) {
                friendlyName = (String) nameByFriendlyName.get(friendlyName);
            }
            if (!names.contains(friendlyName)) {
                names.add(friendlyName);
            }
        }
        return names;
    }

    private static String resolveName(String name) {
        int index = ContactSorter.indexOf(sortedNames, name);
        return index != -1 ? (String) sortedNames.get(index) : name;
    }

    public static boolean isKnownName(String userName) {
        return ContactSorter.indexOf(sortedNames, userName) != -1;
    }

    /**
     * A friendly name is returned as found, a user name gives its friendly name or itself, and an
     * unknown name comes back as given.
     */
    public static String toDisplayName(String userName) {
        String resolved = resolveName(userName);
        String displayName = resolved;
        if (!nameByFriendlyName.containsKey(resolved)) {
            displayName = (String) friendlyNameByName.get(resolved);
        }
        return displayName != null ? displayName : resolved;
    }

    public static String toUserName(String displayName) {
        displayName = resolveName(displayName);
        // Yields null for a name that is neither a user name nor a friendly name.
        return !friendlyNameByName.containsKey(displayName) ? (String) nameByFriendlyName.get(displayName) : displayName;
    }

    public static void reset() {
        sortedNames.clear();
        nameByFriendlyName.clear();
        friendlyNameByName.clear();
        load();
    }
}
