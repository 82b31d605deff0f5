/*
 * Shows Friend items with user name, friendly name, contact avatar and an optional selection
 * checkbox. The one-argument constructor enables the checkbox, and the byte constructor disables
 * it, ignoring the byte's value.
 */
package com.belrevik.igotchat.friendfinder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belrevik.android.ListAdapterBase;
import com.belrevik.igotchat.R;
import com.belrevik.igotchat.message.Friend;
import com.belrevik.igotchat.core.App;
import com.belrevik.igotchat.view.RecipientListItemView;

public class RecipientListAdapter extends ListAdapterBase {

    private final boolean showCheckBox;

    public RecipientListAdapter(Context context) {
        super(context);
        this.showCheckBox = true;
    }

    public RecipientListAdapter(Context context, byte extra) {
        super(context);
        this.showCheckBox = false;
    }

    @Override
    public long getItemId(int index) {
        return ((Friend) items.get(index)).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecipientListItemView view;
        // Only a RecipientListItemView is reused; any other view is replaced.
        if (convertView != null && convertView instanceof RecipientListItemView) {
            view = (RecipientListItemView) convertView;
        } else {
            view = new RecipientListItemView(context, this.showCheckBox);
        }
        Friend f = (Friend) items.get(position);
        view.nameView.setText(f.userName);
        view.detailView.setText(f.friendlyName);
        view.itemId = f.id;
        // The avatar loads from the friend's contact URI, with person48 as placeholder.
        App.imageLoader.load(f.contactUri, R.drawable.person48, view.avatar);
        // A null checkBox is skipped; otherwise it mirrors the friend's isSelected state.
        if (view.checkBox != null) {
            view.checkBox.setChecked(f.isSelected());
        }
        return view;
    }
}
