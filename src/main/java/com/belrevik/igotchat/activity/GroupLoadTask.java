/*
 * Loads the membership rows for one group in the background and passes them to a GroupActivity,
 * which receives every friend plus the subset already in the group. The activity is held weakly,
 * so a closed screen can be collected while the query runs. Each callback checks that the activity
 * is still present before touching its header.
 */
package com.belrevik.igotchat.activity;

import android.database.Cursor;
import android.os.AsyncTask;

import com.belrevik.igotchat.database.FriendDao;
import com.belrevik.igotchat.message.Friend;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;

public final class GroupLoadTask extends AsyncTask {
	
	private HashMap groupsById;
	private LinkedList groupsList;
	
	private final long groupId;

	private final WeakReference activityRef;
	
	/**
	 * Results travel through the groupsById and groupsList fields, not through the return value,
	 * which is always null.
	 */
	@Override
	protected final Object doInBackground(Object...objects) {
		return queryGroups();
	}

	@Override
	protected final void onPostExecute(Object result) {
			
		final GroupActivity activity = (GroupActivity)activityRef.get();
		if (activity != null && ! isCancelled() && ! activity.isFinishing()){
			activity.setSelection(this.groupsById, this.groupsList);
			activity.header.setProgressVisible(false);
		}
	}

	public GroupLoadTask(long groupID, WeakReference activityRef) {
		this.groupId = groupID;
		this.activityRef = activityRef;
	}

	@Override
	protected final void onPreExecute() {
		
		GroupActivity activity = (GroupActivity)activityRef.get();
		if (activity != null &&  ! isCancelled()){
			activity.header.setProgressVisible(true);
			
		}
	}

	private Void queryGroups(){
		
		groupsById = new HashMap();
		groupsList = new LinkedList();
		
		Cursor cursor = FriendDao.queryGroupMembership(groupId);
		try {
			// Every row goes into groupsById keyed by userName, and a later duplicate replaces the
			// earlier one. Only rows with a non-null GroupID column also go into groupsList.
			int groupIdIndex = cursor.getColumnIndex("GroupID");
			boolean success = cursor.moveToFirst();
			while(success){

				Friend friend = new Friend(cursor);
				groupsById.put(friend.userName, friend);
				if( ! cursor.isNull(groupIdIndex)){

					groupsList.add(friend);
				}
				success = cursor.moveToNext();
			}
			
		} finally {
			cursor.close();
		}
		return null;
	}
}
