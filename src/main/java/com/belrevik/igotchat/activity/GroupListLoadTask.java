/*
 * Reads all groups from Group.queryAll in the background and installs them in the group list
 * activity's adapter, showing the header progress indicator while the task runs.
 */
package com.belrevik.igotchat.activity;

import android.database.Cursor;
import android.os.AsyncTask;

import com.belrevik.igotchat.message.Group;

import java.util.LinkedList;

public final class GroupListLoadTask extends AsyncTask {
	
	private GroupListActivity		activity	= null;

	public GroupListLoadTask(GroupListActivity groupListActivity) {
		this.activity = groupListActivity;
	}

	@Override
	protected final Object doInBackground(Object... objects) {
		return queryGroupList();
	}

	@Override
	protected final void onPostExecute(Object result) {
			
		final LinkedList groupList = (LinkedList) result;
		super.onPostExecute(groupList);
		if (!isCancelled() && !this.activity.isFinishing()) {
			activity.groupAdapter.setItems(groupList);
			activity.groupAdapter.notifyDataSetInvalidated();
			activity.header.setProgressVisible(false);
		}
	}


	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		activity.header.setProgressVisible(true);
	}

	private LinkedList queryGroupList() {
		
		LinkedList<Group> list = new LinkedList<Group>();

		Cursor cursor = Group.queryAll();
		try {

			boolean success = cursor.moveToFirst();
			// Only cancellation cuts the read short, unlike FriendsLoadTask, which also stops when
			// its activity finishes; the cursor is closed in finally on every path.
			while(success && ! isCancelled()){

				
				list.add( new Group(cursor));
				
				success = cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}
		return list;
	}
}
