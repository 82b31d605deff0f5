/*
 * Finds app users among the current user's Facebook friends, as one network-specific search step.
 * searchNetwork first links a Facebook id to the stored user when none is set, then fetches and
 * parses the friend list into ContactInfo entries. fetchSuggestions later passes their addresses
 * to collectMatches in batches. The facebookError flag is set by either step when a response
 * carries an error object, and it makes showMessage start Facebook authorization instead of
 * showing the message.
 */
package com.belrevik.igotchat.activity;

import android.net.Uri;

import com.belrevik.igotchat.error.AppException;
import com.belrevik.android.Logger;
import com.belrevik.igotchat.R;
import com.belrevik.igotchat.config.ApiRequests;
import com.belrevik.igotchat.message.User;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings ("all")
final class FacebookFriendsTask extends FriendFinderTask {

	private final com.social.client.SocialClient facebookClient;
	private boolean facebookError = false;
	private LinkedList facebookFriends = null;

	public FacebookFriendsTask(FriendFinderActivity activity,
			com.social.client.SocialClient facebookClient) {
		super(activity);

		this.facebookClient = facebookClient;
	}

	@Override
	protected final void searchNetwork(SearchStats stats) throws IOException,
			JSONException, AppException {

		// Linking happens only for a loaded user without a Facebook id; if no user loads, the
		// friend fetch runs directly.
		User user = User.currentOrLoad();
		if (user != null && user.facebookId == null) {

			stats.statusText = "Linking Facebook...";
			publishProgress(new SearchStats[] { stats });

			String friendData = facebookClient.request("me");
			JSONObject result = new JSONObject(friendData);
			String id = null;
			// An error object leaves id null, which the check below turns into an early return;
			// that skips the friend fetch and leaves facebookFriends null.
			if (result.optJSONObject("error") != null) {

				facebookError = true;
			} else {
				id = result.getString("id");
			}
			
			user.facebookId = id;
			boolean success = false;
			if(user.facebookId != null){
				
				// The user is refreshed from the update response before saving, so local fields
				// match what the server returned.
				user.updateFromJson(ApiRequests.updateUserRequest(user).execute().response.json);
				user.save();
				success = true;
			}
			
			if(!success){
				
				return;
			}
		}

		stats.statusText = context
				.getString(R.string.msg_retreiving_facebook_friends);
		publishProgress(new SearchStats[] { stats });

		String facebookBlob = facebookClient.request("me/friends");
		facebookFriends = parseFriends(facebookBlob);

		stats.total = facebookFriends.size();
		stats.statusText = String.format(
				context.getString(R.string.msg_searching_format),
				stats.searched, stats.total);
	}

	// On an error response, the stored access token is cleared when a user is loaded, and an empty
	// list is returned. Otherwise each entry of the data array becomes a ContactInfo with a
	// picture URI built from its id. A missing name or id comes back from optString as an empty
	// string.
	private LinkedList parseFriends(String friendData) throws JSONException {

		LinkedList<ContactInfo> ret = new LinkedList();

		JSONObject object = new JSONObject(friendData);
		JSONObject error = object.optJSONObject("error");

		if (error != null) {
			Logger.warn("Received Facebook Error [%s]", error.toString());

			User user = User.currentOrLoad();
			if (user != null) {
				user.facebookAccessToken = null;
				user.save();
				facebookError = true;
			}
		} else {

			JSONArray array = object.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {

				JSONObject o = array.getJSONObject(i);
				String name = o.optString("name");
				String facebookId = o.optString("id");
				Uri photo = Uri
						.parse(String.format(
								"http://graph.facebook.com/%s/picture",
								facebookId));

				ContactInfo friend = new ContactInfo(
						facebookId, "", name, 0L, photo);
				ret.add(friend);
			}
		}
		return ret;
	}

	@Override
	protected final void fetchSuggestions(SearchStats stats)
			throws JSONException, AppException {
		// Nothing runs when searchNetwork returned before fetching friends. Friends are keyed by
		// address, and collectMatches is invoked whenever the map holds more than 20 keys, and
		// once more at the end if any entries are present.
		if (facebookFriends != null) {
			ListMultiMap friendMap = new ListMultiMap();
			Iterator iterator = facebookFriends.iterator();

			while (iterator.hasNext()) {
				ContactInfo friend = (ContactInfo) iterator.next();
				friendMap.addEntry(friend.address, friend);

				if (friendMap.size() > 20) {
					collectMatches("facebookID", friendMap, stats);
				}
			}

			if (friendMap.size() > 0) {
				collectMatches("facebookID", friendMap, stats);
			}
		}
	}

	@Override
	protected final void showMessage(String message) {
		FriendFinderActivity activity = (FriendFinderActivity) activityRef
				.get();

		// No UI is touched once the task is cancelled or the activity is gone or finishing.
		if (isCancelled() || activity == null || activity.isFinishing()) {
			return;
		}

		if ((facebookError)) {
			
			facebookClient.authorize(activity, activity);
		} else {
			super.showMessage(message);
		}
	}
}
