/*
 * Backs the icon selection list. Each row shows an IconAttachment's description, a preview of its
 * message written for the current user's name, and its image, loaded through the app's shared
 * image loader. Row ids are the icons' iconId values.
 */
package com.belrevik.igotchat.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belrevik.android.ListAdapterBase;
import com.belrevik.android.view.ListItemTwoLineView;
import com.belrevik.igotchat.R;
import com.belrevik.igotchat.core.App;
import com.belrevik.igotchat.message.IconAttachment;
import com.belrevik.igotchat.message.User;

/**
 * List adapter for the icon selection screen.
 */
public final class IconAdapter extends ListAdapterBase {
    private IconSelectorActivity activity;
    /**
     * Read once when the adapter is built, so a current user must exist by then; requireCurrent is
     * used rather than a lookup that can return null.
     */
    private String selectedName = User.requireCurrent().userName;

    public IconAdapter(IconSelectorActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public final long getItemId(int index) {
        IconAttachment item = (IconAttachment) items.get(index);
        return item.iconId;
    }

    @Override
    public final View getView(int index, View convertView, ViewGroup parent) {
        // Recycled row views are reused as they are. Only new rows are created, sized to the icon
        // width and height.
        ListItemTwoLineView iconView = convertView == null ? new ListItemTwoLineView(context, IconAttachment.ICON_WIDTH, IconAttachment.ICON_HEIGHT, (byte) 0) :
                (ListItemTwoLineView) convertView;
        IconAttachment item = (IconAttachment) items.get(index);

        iconView.itemId = item.iconId;
        iconView.label.setText(item.description);
        iconView.subtitleView.setText(item.formatMessage(selectedName));

        // Shows R.drawable.ic_error in place of the icon when loading fails.
        App.imageLoader.loadSized(item.getUri(), 0, R.drawable.ic_error, iconView.icon);
        return iconView;
    }
}
