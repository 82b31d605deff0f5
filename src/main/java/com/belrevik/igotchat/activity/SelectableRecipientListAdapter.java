/*
 * Recipient list adapter whose rows always show a checkbox. getView lets RecipientListAdapter bind
 * the row and then makes checkBox visible, which requires the returned row to be a
 * RecipientListItemView.
 */
package com.belrevik.igotchat.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belrevik.igotchat.friendfinder.RecipientListAdapter;
import com.belrevik.igotchat.view.RecipientListItemView;

public final class SelectableRecipientListAdapter extends RecipientListAdapter {

	public SelectableRecipientListAdapter(final Context context) {
		super(context);
	}

	public final View getView(final int position, final View convertView,
			final ViewGroup parent) {
		final View view = super.getView(position, convertView, parent);
		final RecipientListItemView holder = (RecipientListItemView) view;
		holder.checkBox.setVisibility(View.VISIBLE);
		return view;
	}

}
