/*
 * Lists the fixed friend sources with icon, name and a two-line description. Positions index a
 * static array shared by all instances, and each item id is its position.
 */
package com.belrevik.igotchat.friendfinder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belrevik.android.util.DisplayUtils;
import com.belrevik.android.view.ListItemTwoLineView;

public final class FriendSourceAdapter extends BaseAdapter {

    /**
     * Array order is display order: contacts first, then Facebook.
     */
    private static final FriendSource[] sources = new FriendSource[]{
        new ContactsSource(),
        new FacebookSource()
    };

    private final Context context;

    public FriendSourceAdapter(Context context) {
        this.context = context;
    }

    @Override
    public final int getCount() {
        return sources.length;
    }

    @Override
    public final Object getItem(int position) {
        return sources[position];
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // convertView is cast without a type check, so the list must only hand back views this
        // adapter created.
        ListItemTwoLineView itemView = (ListItemTwoLineView) convertView;
        if (itemView == null) {
            // Fresh views get the dp52 value for both size arguments; reused ones are only
            // rebound.
            itemView = new ListItemTwoLineView(context, DisplayUtils.dp52, DisplayUtils.dp52);
        }
        FriendSource source = sources[position];
        itemView.icon.setImageResource(source.iconResId);
        itemView.label.setText(source.name);
        itemView.subtitleView.setText(source.description);
        itemView.subtitleView.setLines(2);
        return itemView;
    }
}
