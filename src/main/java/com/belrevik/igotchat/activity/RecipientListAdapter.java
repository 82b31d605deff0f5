/*
 * Lists ad-hoc recipients for the search section of the contacts list; the list starts empty and
 * grows through addRecipient. Each row shows the name, status text, a placeholder avatar and a
 * checkbox that reflects the recipient's selection.
 */
package com.belrevik.igotchat.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belrevik.android.ListAdapterBase;
import com.belrevik.igotchat.R;
import com.belrevik.igotchat.message.Recipient;
import com.belrevik.igotchat.view.RecipientListItemView;

import java.util.LinkedList;

public final class RecipientListAdapter extends ListAdapterBase {
    
    public RecipientListAdapter(Context context) {
        super(context);
        setItems(new LinkedList());
    }
    
    /**
     * Observers are not notified, so a new recipient appears once the list is next refreshed.
     */
    public final void addRecipient(Recipient card) {
        items.add(card);
    }
    
    @Override
    public final long getItemId(int position) {
        // Ids are positions, so an id belongs to a slot in the list rather than to a recipient.
        return position;
    }
    
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        RecipientListItemView view;
        
        if ((convertView != null) && (convertView instanceof RecipientListItemView)) {
            view = (RecipientListItemView) convertView;
        }
        else {
            view = new RecipientListItemView(context, true);
        }
        
        Recipient recipient = (Recipient) items.get(position);
        view.nameView.setText(recipient.getName());
        view.detailView.setText(recipient.getStatusText());
        view.avatar.setImageResource(R.drawable.person48);
        
        // Drawing a row with invalid verification also deselects that recipient, which keeps it
        // out of collectSelectedNames from then on.
        if (recipient.getVerification() == Recipient.VERIFICATION_INVALID) {
            recipient.setSelected(false);
            view.checkBox.setVisibility(View.GONE);
        }
        else {
            view.checkBox.setVisibility(View.VISIBLE);
        }
        view.checkBox.setChecked(recipient.isSelected());
        
        return view;
    }
}
