/*
 * Matches the user's contacts against server accounts in the background to suggest friends.
 * doInBackground runs runFriendSearch, which calls the subclass's searchNetwork and then
 * fetchSuggestions, publishing SearchStats after each phase and setting a final status line.
 * Subclasses feed batches of lowercase match keys to collectMatches, which queries the server and
 * adds users not yet known locally to stats.results. Progress updates and the final toast reach
 * the FriendFinderActivity only while the task is not cancelled and the activity is still alive
 * and not finishing. The activity is reached through a weak reference.
 */
package com.belrevik.igotchat.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.belrevik.util.ContactSorter;
import com.belrevik.android.Logger;
import com.belrevik.android.database.JsonCursor;
import com.belrevik.igotchat.R;
import com.belrevik.igotchat.config.ApiRequests;
import com.belrevik.igotchat.config.ApiResponse;
import com.belrevik.igotchat.database.FriendDao;
import com.belrevik.igotchat.error.AppException;
import com.belrevik.igotchat.message.User;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.LinkedList;

import org.json.JSONException;

abstract class FriendFinderTask extends AsyncTask {
    protected final Context context;
    /**
     * Weak so that a task still running does not keep a closed activity in memory; get() returns
     * null once the activity is collected.
     */
    protected final WeakReference activityRef;
    /**
     * User name of the current account, used to leave the user out of their own results; it is
     * empty when no user can be loaded.
     */
    private String accountId;

    @Override
    protected Object doInBackground(Object... params) {
        return runFriendSearch();
    }

    @Override
    protected void onPostExecute(Object result) {
        showMessage((String) result);
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        SearchStats stats = (SearchStats) values[0];
        FriendFinderActivity activity = (FriendFinderActivity) activityRef.get();
        if ((!isCancelled()) && (activity != null) && (!activity.isFinishing())) {
            activity.showSearchProgress(stats);
        }
    }

    public FriendFinderTask(FriendFinderActivity activity) {
        this.context = activity.getApplicationContext();
        this.activityRef = new WeakReference(activity);
        User user = User.currentOrLoad();
        accountId = user != null ? user.userName : "";
    }

    private String runFriendSearch() {
        try {
            SearchStats stats = new SearchStats();
            searchNetwork(stats);
            // Publishes once after the network phase so the screen updates before suggestions are
            // fetched, which is a second, possibly slow, phase.
            publishProgress(new SearchStats[]{stats});

            fetchSuggestions(stats);
            // For example, found = 3 formats the "friends found" text with 3, while found = 0
            // formats the "zero found" text with the searched and total counts, such as 40 of 120.
            if (stats.found > 0) {
                stats.statusText = String.format(context.getString(R.string.msg_ff_xx_friends_found),
                        stats.found);
            } else {
                stats.statusText = String.format(context.getString(R.string.msg_ff_zero_friends_found),
                        stats.searched, stats.total);
            }
            publishProgress(new SearchStats[]{stats});
            return context.getString(R.string.msg_select_friends_to_add);
        } catch (AppException error) {
            Logger.error(error);
            return error.getLocalizedMessage().concat("\n").concat(context.getString(R.string.msg_try_again_later));
        } catch (Exception error) {
            Logger.error(error);
            return context.getString(R.string.error_unexpected);
        }
    }

    protected void showMessage(String message) {
        FriendFinderActivity activity = (FriendFinderActivity) activityRef.get();
        if ((!isCancelled()) && (activity != null) && (!activity.isFinishing())) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Looks up the keys of {@code matches} on the server and adds every returned user
     * that is not the current account and not yet in the local database to the results.
     */
    protected final void collectMatches(String uri, ListMultiMap matches, SearchStats stats)
            throws JSONException, AppException {
        // Sends every key of the batch in one request. The response is read as rows holding the
        // friend's user name in column 0 and the matched key in column 1.
        ApiResponse response = ApiRequests.findFriendsRequest(uri, matches.keySet()).execute().response;
        JsonCursor cursor = new JsonCursor(response.toJson());

        try {
            boolean tailFound = cursor.moveToFirst();
            while (tailFound) {
                String friendName = cursor.getString(0);
                String matchKey = cursor.getString(1);

                // Keys are looked up lowercased, so callers must key the matches map by lowercase
                // strings.
                LinkedList contacts = (LinkedList) matches.get(matchKey.toLowerCase());
                // Rows for the current account itself are skipped.
                if (ContactSorter.compare(friendName, accountId) != 0) {
                    for (ContactInfo contactInfo : (LinkedList<ContactInfo>) contacts) {
                        if (contactInfo != null) {
                            // Only users not yet stored locally are added. Each non-null contact
                            // sharing the key gets its own FriendItem, so one server user can be
                            // added more than once.
                            if (FriendDao.findIdByUserName(friendName) == null) {
                                // Not in local database
                                FriendItem item = new FriendItem(friendName, contactInfo);
                                stats.results.add(item);
                            }
                        }
                    }
                }

                tailFound = cursor.moveToNext();
            }

            // searched grows by the number of contacts in the batch, not by the number of server
            // hits. For example, keys holding 3 and 1 contacts add 4 even if only one key matched.
            for (LinkedList item : (Collection<LinkedList>) matches.values()) {
                stats.searched += item.size();
            }

            stats.statusText = String.format(this.context.getString(R.string.msg_searching_format),
                    stats.searched, stats.total);
            publishProgress(new SearchStats[]{stats});
            // The map is emptied so the next batch the subclass fills neither re-sends these keys
            // nor counts their contacts again.
            matches.clear();
        }
        finally {
            // The cursor is closed even when reading a row throws.
            cursor.close();
            System.gc();
        }
    }

    protected abstract void searchNetwork(SearchStats stats) throws IOException, JSONException, AppException;

    protected abstract void fetchSuggestions(SearchStats stats) throws JSONException, AppException;
}
