/*
 * Lists Category objects as rows of an icon and a label. It reuses ListItemLayout rows and uses
 * the category id both as the adapter item id and the row's itemId. Each icon is loaded from an
 * asset path built from the category's directory and file names.
 */
package com.belrevik.igotchat.activity;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.belrevik.android.ListAdapterBase;
import com.belrevik.android.view.ListItemLayout;
import com.belrevik.igotchat.R;
import com.belrevik.igotchat.core.App;
import com.belrevik.igotchat.message.Category;
import com.belrevik.igotchat.message.IconAttachment;

public final class IconSelectorAdapter extends ListAdapterBase {

    private IconSelectorActivity selectorActivity;

    public IconSelectorAdapter(IconSelectorActivity selectorActivity, Context context) {
        super(context);
        this.selectorActivity = selectorActivity;
    }

    @Override
    public final long getItemId(int position) {

        Category category = (Category)items.get(position);
        return category.categoryId;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        ListItemLayout itemView;

        if (convertView == null) {
            itemView = new ListItemLayout(context,
                    IconAttachment.ICON_WIDTH, IconAttachment.ICON_HEIGHT);
        } else {
            itemView = (ListItemLayout)convertView;
        }

        Category category = (Category)items.get(position);
        itemView.itemId = category.categoryId;

        itemView.label.setText(category.description);
        App.imageLoader.loadSized(Uri.parse(String.format("assets://Icons/%s/%s",
                category.directoryName, category.iconFileName)),
                0, R.drawable.ic_error, itemView.icon);

        return itemView;
    }
}
