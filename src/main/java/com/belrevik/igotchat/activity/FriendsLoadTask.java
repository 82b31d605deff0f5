/*
 * Loads every friend row from FriendDao into Friend objects off the UI thread and hands the list
 * to the friends activity's adapter. onPreExecute shows the header loading indicator, and
 * onPostExecute hides it after installing the list.
 */
package com.belrevik.igotchat.activity;

import android.database.Cursor;
import android.os.AsyncTask;

import com.belrevik.igotchat.database.FriendDao;
import com.belrevik.igotchat.message.Friend;

import java.util.LinkedList;

final class FriendsLoadTask extends AsyncTask {

    private FriendsListActivity activity;

    @Override
    protected final Object doInBackground(Object... params) {
	return queryFriends();
    }

    @Override
    protected final void onPostExecute(Object result) {
	LinkedList friendsList = (LinkedList) result;
	super.onPostExecute(friendsList);
	// The adapter keeps its old items if the task was cancelled or the activity is finishing,
	// since in those cases the query loop may have stopped early.
	if (!isCancelled() && !this.activity.isFinishing()) {
	    this.activity.adapter.setItems(friendsList);
	    this.activity.adapter.notifyDataSetInvalidated();
	    FriendsListActivity.setHeaderLoading(this.activity, false);
	}
	// Only the activity's current load task clears the load task, so a superseded task stays
	// silent.
	if (this.activity.loadTask == this) {
	    FriendsListActivity.clearLoadTask(this.activity);
	}
    }

    FriendsLoadTask(FriendsListActivity activity) {
	this.activity = activity;
    }

    @Override
    protected final void onPreExecute() {
	super.onPreExecute();
	FriendsListActivity.setHeaderLoading(this.activity, true);
    }

    /**
     * Reading stops on cancel or when the activity finishes, returning the rows read so far. The
     * cursor is closed in finally, so an exception from Friend's constructor cannot leave it open.
     */
    private LinkedList queryFriends() {
	LinkedList friendsList = new LinkedList();
	Cursor cursor = FriendDao.queryAll();
	try {
	    boolean success = cursor.moveToFirst();
	    while (success && !isCancelled() && !this.activity.isFinishing()) {
		friendsList.add(new Friend(cursor));
		success = cursor.moveToNext();
	    }
	} finally {
	    cursor.close();
	}
	return friendsList;
    }
}
