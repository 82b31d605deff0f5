/*
 * Deletes friends from the local store on a background thread, then reloads the activity's friend
 * list and shows a done toast. The header loading indicator is turned on before the work and off
 * after it.
 */
package com.belrevik.igotchat.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.belrevik.igotchat.R;
import com.belrevik.igotchat.database.FriendDao;

final class FriendsDeleteTask extends AsyncTask {
    
    private FriendsListActivity activity  = null;
    private Context             context   = null;
    
    FriendsDeleteTask(FriendsListActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }
    
    @Override
    protected final Object doInBackground(Object... params) {
        // The caller must create the parameter array as Long[] for this cast to succeed. A null or
        // empty array deletes every friend instead of none.
        Long[] friends = (Long[])params;
        
        if ((friends == null) || (friends.length == 0)) {
            FriendDao.deleteAllFriends();
        }
        else {
            for (Long id : friends) {
                FriendDao.deleteFriend(id);
            }
        }
        // Returns the number of ids given, so 0 in the delete-all case; it is boxed to Integer for
        // onPostExecute.
        return friends == null ? 0 : friends.length;
    }
    
    @Override
    protected final void onPostExecute(Object result) {
        super.onPostExecute((Integer)result);
        FriendsListActivity.setHeaderLoading(activity, false);
        activity.loadFriends();
        Toast.makeText(context, R.string.msg_done, Toast.LENGTH_SHORT).show();
    }
    
    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        FriendsListActivity.setHeaderLoading(activity, true);
    }
}
