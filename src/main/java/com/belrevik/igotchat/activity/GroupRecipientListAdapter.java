/*
 * Shows Group items as checkable RecipientListItemView rows with the group icon, name and member
 * count. getItemId returns the group's id.
 */
package com.belrevik.igotchat.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belrevik.android.ListAdapterBase;
import com.belrevik.igotchat.R;
import com.belrevik.igotchat.message.Group;
import com.belrevik.igotchat.view.RecipientListItemView;

public final class GroupRecipientListAdapter extends ListAdapterBase {

	public GroupRecipientListAdapter(final Context context) {
		super(context);
	}

	public final long getItemId(final int position) {
		final Group group = (Group) items.get(position);
		return group.id;
	}

	public final View getView(final int position, final View convertView,
			final ViewGroup parent) {
		View view;

		// A recycled view of another type is replaced by a new RecipientListItemView rather than
		// cast.
		if (convertView != null && convertView instanceof RecipientListItemView) {
			view = (RecipientListItemView) convertView;
		}
		else {
			view = new RecipientListItemView(context, true);
		}

		final RecipientListItemView holder = (RecipientListItemView) view;
		final Group group = (Group) items.get(position);
		holder.nameView.setText(group.name);
		// A group with 3 friends shows "3 friends"; one with 1 friend shows "1 friends".
		holder.detailView.setText(String.format("%d friends", Integer
				.valueOf(group.friends.size())));

		holder.avatar.setImageResource(R.drawable.menu_group);
		// The checkbox mirrors isDirty and is set on every bind, so a recycled row never keeps
		// another group's checked state.
		holder.checkBox.setChecked(group.isDirty());
		holder.checkBox.setVisibility(View.VISIBLE);

		return view;
	}

}
