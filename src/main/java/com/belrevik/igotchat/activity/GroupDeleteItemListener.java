/*
 * Dialog click listener for one group: on the positive button it runs a GroupMembersTask with this
 * listener's groupId as its only argument. Other buttons are ignored.
 */
package com.belrevik.igotchat.activity;

import android.content.Context;
import android.content.DialogInterface;

final class GroupDeleteItemListener implements DialogInterface.OnClickListener {

	private GroupListActivity activity;
	private final Context context;
	private final long groupId;

	GroupDeleteItemListener(final GroupListActivity activity, final Context context, final long groupId) {
		this.activity = activity;
		this.context = context;
		this.groupId = groupId;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			new GroupMembersTask(activity, context).execute(new Long[] { groupId });
		}
	}

}
