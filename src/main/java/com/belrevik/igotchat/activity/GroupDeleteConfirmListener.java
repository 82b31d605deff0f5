/*
 * Dialog click listener that, on the positive button, starts a GroupMembersTask with an empty Long
 * array as its arguments. Any other button does nothing.
 */
package com.belrevik.igotchat.activity;

import android.content.Context;
import android.content.DialogInterface;

final class GroupDeleteConfirmListener implements DialogInterface.OnClickListener {

	private GroupListActivity activity;
	private final Context context;

	GroupDeleteConfirmListener(final GroupListActivity activity, final Context context) {
		this.activity = activity;
		this.context = context;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			new GroupMembersTask(activity, context).execute(new Long[0]);
		}
	}

}
