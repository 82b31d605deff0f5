/*
 * Creates the chat database schema on top of the shared base helper by running SQL statement
 * arrays stored as string resources. If an older users table is found, the first stored user is
 * carried over through User.save and that table is dropped. If it is not found, the legacy script
 * runs instead. Upgrades are left to the base class.
 */
package com.belrevik.igotchat.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrevik.igotchat.R;
import com.belrevik.igotchat.message.User;

public final class DatabaseHelper extends com.belrevik.android.database.DatabaseHelper {
    public DatabaseHelper(Context context, String name, int version) {
        super(context, name, version);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        super.onCreate(db);
        String[] sql;
        int length;
        int i;
        // Either branch is followed by the version-22 script below.
        if (!hasLegacyUsersTable(db)) {
            sql = appContext.getResources().getStringArray(R.array.chatdb_version_legacy);
            length = sql.length;
            for (i = 0; i < length; i++) {
                db.execSQL(sql[i]);
            }
        } else {
            Cursor c = db.query("Users", null, null, null, null, null, null);
            try {
                // Only the first row is carried over; any further rows are lost when the table is
                // dropped.
                if (c.moveToFirst()) {
                    User user = new User(c);
                    user.save();
                }
            } finally {
                c.close();
            }
            db.execSQL("DROP TABLE users;");
        }
        sql = appContext.getResources().getStringArray(R.array.chatdb_version_22);
        length = sql.length;
        for (i = 0; i < length; i++) {
            db.execSQL(sql[i]);
        }
    }

    private static boolean hasLegacyUsersTable(SQLiteDatabase db) {
        // Counts rows in sqlite_master naming a table called users; any count above zero means the
        // old table exists.
        Cursor query = db.query("sqlite_master", new String[]{"name"}, "type='table' and name = 'users'", null, null, null, null);
        try {
            int count = query.getCount();
            return count > 0;
        } finally {
            query.close();
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
    }
}
