/*
 * Supplies recipient suggestions as the user types. For each constraint it takes matching friend
 * names from FriendNameCache and group names from Group, drops any name already shown as a button
 * in the RecipientBar, and queries the Friend and Groups tables for rows with the remaining names.
 * Each row binds into a RecipientListItemView, and column 0, the name, is the text a chosen
 * suggestion converts to.
 */
package com.belrevik.igotchat.view;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.Filterable;

import com.belrevik.util.SqlArgs;
import com.belrevik.igotchat.R;
import com.belrevik.igotchat.database.FriendNameCache;
import com.belrevik.igotchat.core.App;
import com.belrevik.igotchat.message.Group;

import java.util.LinkedList;

public final class RecipientCursorAdapter extends CursorAdapter implements Filterable {
    
    private RecipientBar recipientBar;

    public RecipientCursorAdapter(RecipientBar recipientBar, Context context, Cursor c) {
        super(context, c);
        this.recipientBar = recipientBar;
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
        return cursor.getString(0);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        RecipientListItemView row = (RecipientListItemView) view;

        row.nameView.setText(cursor.getString(0));
        row.detailView.setText(cursor.getString(1));
        // Receives the Type column, 1 for a Friend row and 2 for a Groups row.
        row.position = cursor.getInt(2);
        row.itemId = cursor.getLong(3);

        // A NULL ContactURI passes null to the loader along with the person48 default.
        Uri imgUri = cursor.isNull(4) ? null : Uri.parse(cursor.getString(4));
        App.imageLoader.load(imgUri, R.drawable.person48, row.avatar);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return new RecipientListItemView(context);
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        Cursor cursor = null;
        // A null constraint returns a null cursor without querying.
        if (constraint != null) {
            System.currentTimeMillis();

            String name = constraint.toString();
            LinkedList<String> users = FriendNameCache.findNames(name);
            LinkedList<String> groups = Group.getNamesMatching(name);

            // Exclude both friends and groups that are already in the recipient bar
            for (RecipientButton button : (LinkedList<RecipientButton>) recipientBar.recipients) {
                String targetName = button.recipient.getName();
                if (users != null && users.contains(targetName)) {
                    users.remove(targetName);
                }
                if (groups != null && groups.contains(targetName)) {
                    groups.remove(targetName);
                }
            }

            System.currentTimeMillis();

            // The union gives both tables the same five columns in the order bindView reads them,
            // and sorts the merged rows by name.
            String sql = String.format("SELECT UserName as Name, FriendlyName, 1 as Type, _id, ContactURI FROM [Friend] WHERE UserName IN (%s) UNION SELECT Name, '' AS FriendlyName, 2 as Type, _id, '' AS ContactURI FROM [Groups] WHERE Name IN (%s) ORDER BY Name",
                    quoteNames(users),
                    quoteNames(groups));

            System.currentTimeMillis();
            cursor = App.chatDatabase.rawQuery(sql);
            System.currentTimeMillis();
        }
        return cursor;
    }

    private static String quoteNames(LinkedList<String> names) {
        if (names == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String n : names) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            // Each name is quoted with its inner single quotes doubled, so ["ann", "o'neil"]
            // becomes 'ann', 'o''neil'.
            DatabaseUtils.appendEscapedSQLString(sb, n);
        }
        // An empty list yields two quote characters, so the IN list still holds one literal; a
        // null list yields no text.
        return sb.length() > 0 ? sb.toString() : "''";
    }
}
