/*
 * Shows Group items as single lines of text, using each group's id as item id.
 */
package com.belrevik.igotchat.friendfinder;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrevik.android.ListAdapterBase;
import com.belrevik.android.TextStyles;
import com.belrevik.android.util.DisplayUtils;
import com.belrevik.igotchat.R;
import com.belrevik.igotchat.message.Group;

public final class TextLineAdapter extends ListAdapterBase {

    public TextLineAdapter(Context context) {
        super(context);
    }

    @Override
    public final long getItemId(int position) {
        return ((Group) items.get(position)).id;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        TextView line;
        if (convertView != null && convertView instanceof TextView) {
            line = (TextView) convertView;
        } else {
            line = new TextView(context);
        }
        // Style and padding are applied only when no view was passed in; reused TextViews keep
        // what they were given when first built.
        if (convertView == null) {
            line.setTextAppearance(context, R.style.ListItemLine1);
            TextStyles.applyStyle(200, line);
            line.setPadding(DisplayUtils.dp10, DisplayUtils.dp16, DisplayUtils.dp6, DisplayUtils.dp16);
        }
        // Background colour, gravity and text are set on every bind, whether the view is new or
        // reused.
        line.setBackgroundColor(Color.WHITE);
        line.setGravity(Gravity.CENTER_VERTICAL);
        line.setText(((Group) items.get(position)).name);
        return line;
    }
}
