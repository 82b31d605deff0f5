/*
 * Searches one source for people the user can add as friends, picked by the "source" intent extra.
 * "contacts" starts a ContactSearchTask at once. "facebook" starts a FacebookFriendsTask if
 * App.socialClient already has a valid session, and otherwise asks it to authorize, with this
 * activity receiving the outcome as its DialogListener. Results arrive in batches through
 * showSearchProgress, which moves matches from the shared SearchStats.results list into the
 * adapter and updates the progress text and bar. Row taps toggle selection, and the plus button or
 * the add menu item run addSelected, which passes the selected rows to a FriendAddTask.
 */
package com.belrevik.igotchat.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.social.client.DialogError;
import com.social.client.DialogListener;
import com.social.client.ServiceError;
import com.belrevik.android.Logger;
import com.belrevik.igotchat.R;
import com.belrevik.igotchat.core.App;
import com.belrevik.igotchat.message.Selectable;
import com.belrevik.igotchat.message.User;
import com.belrevik.igotchat.view.NavBarHolder;
import com.belrevik.igotchat.view.RecipientListItemView;

import java.util.LinkedList;
import java.util.List;

/**
 * Finds friends in the contacts or on Facebook and adds the selected ones.
 */
public class FriendFinderActivity extends ListActivity implements OnClickListener, OnItemClickListener, DialogListener {
	/**
	 * The views and the adapter are set up in onCreate. The load task may start from onCreate or
	 * later from the onComplete callback.
	 */
	private ProgressBar progressBar;
	private TextView progressText;
	private ListView listView;
	private NavBarHolder header;
	PendingRecipientAdapter adapter;
	/**
	 * Kept so onDestroy can cancel the load. It stays null when the source is neither "contacts"
	 * nor "facebook", or while authorization has not completed.
	 */
	private FriendFinderTask loadTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_friend_finder);

		header = new NavBarHolder(findViewById(R.id.Header));
		header.setNavClickListener(this);
		header.title.setText(R.string.title_friend_finder);

		NavBarHolder.setTextOn(header.navLeft, getString(R.string.button_cancel));
		NavBarHolder.setImageOn(header.navRight, R.drawable.navbar_plus);

		listView = getListView();
		listView.setBackgroundColor(Color.WHITE);
		listView.setOnItemClickListener(this);

		progressBar = (ProgressBar) findViewById(R.id.progress);
		// The bar starts half full until the first showSearchProgress call sets the real
		// percentage.
		progressBar.setProgress(50);

		progressText = (TextView) findViewById(R.id.progressTextView);

		adapter = new PendingRecipientAdapter(this);
		setListAdapter(adapter);

		String src;

		Intent intent = getIntent();

		// Without an intent the search falls back to the contacts source.
		if (intent != null) {
			src = intent.getStringExtra("source");
		} else {
			src = "contacts";
		}

		// Any source value other than these two starts no task, leaving the list empty.
		if (src.equals("facebook")) {
			// With no valid session, no task starts here. Loading waits for the onComplete callback
			// below, which this activity receives as the DialogListener.
			if (App.socialClient.isSessionValid()) {
				// If already logged in load facebook recipients
				loadTask = (FriendFinderTask) new FacebookFriendsTask(this, App.socialClient).execute();
			} else {
				App.socialClient.authorize(this, this); // listener provides task
			}
		} else if (src.equals("contacts")) {
			loadTask = new ContactSearchTask(this);
			loadTask.execute();
		}
	}

	@Override
	public void onDestroy() {
		if (loadTask != null) {
			loadTask.cancel(true);
		}

		super.onDestroy();
	}

	private void addSelected() {
		// flagDuplicates runs before removeSelected, so the duplicate check sees the selection
		// while it is still in the adapter. The flag is then handed to FriendAddTask along with
		// the removed items.
		boolean errors = adapter.flagDuplicates();
		LinkedList<FriendItem> friends = adapter.removeSelected();

		// A task starts only when removeSelected returned items. Otherwise a toast explains why
		// nothing happened, using the duplicate warning if flagDuplicates reported one.
		if (friends.size() > 0) {
			new FriendAddTask(this, errors, friends).execute();
		} else {
			String msg;

			if (errors) {
				// build msg to warn of errors.
				msg = "Duplicate Users Selected - Please select only one unique User ID to add to your Friends.";
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, R.string.msg_nothing_selected, Toast.LENGTH_SHORT).show();
			}
		}

		// Refreshes the list in every branch, since the adapter's rows may have been removed or
		// flagged.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to App.socialClient, whatever the request code.
		App.socialClient.authorizeCallback(requestCode, resultCode, data); // pass to session.
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The row's checkbox and the item's selected flag are toggled together, so the check mark
		// and the adapter data agree. The cast relies on the adapter supplying
		// RecipientListItemView rows.
		RecipientListItemView v = (RecipientListItemView) view;
		Selectable vo = (Selectable) adapter.getItem(position);

		v.checkBox.toggle();

		vo.setSelected(v.checkBox.isChecked());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		// Item ids -1 and -2 must match the cases handled in onOptionsItemSelected.
		menu.add(0, -1, 0, R.string.button_select_all).setIcon(R.drawable.menu_checkmark);
		menu.add(0, -2, 0, R.string.button_add_selected).setIcon(android.R.drawable.ic_menu_add);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case -1:
			// Select all sets the flag on each FriendItem without touching row views, so
			// notifyDataSetChanged is needed to refresh the visible checkboxes.
			for (int i = 0; i < adapter.getCount(); i++) {
				((FriendItem) adapter.getItem(i)).selected = true;
			}

			adapter.notifyDataSetChanged();
			break;
		case -2:
			addSelected();
			break;
		}

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning true keeps the menu built in onCreateOptionsMenu on screen unchanged.
		return true;
	}

	@Override
	public final void onComplete(Bundle values) {
		// Saves the access token on the current user, if one exists, before starting the load.
		// Nothing happens without a valid session.
		if (App.socialClient.isSessionValid()) {
			User me = User.currentOrLoad();

			if (me != null) {
				me.facebookAccessToken = App.socialClient.getAccessToken();
				me.save();
			}

			// Stored in loadTask so onDestroy can also cancel a load begun after authorization.
			loadTask = (FriendFinderTask) new FacebookFriendsTask(this, App.socialClient).execute();
		}
	}

	@Override
	public final void onServiceError(ServiceError e) {
		Logger.error(e);
		Toast.makeText(this, R.string.error_unexpected, Toast.LENGTH_SHORT).show();
	}

	@Override
	public final void onError(DialogError e) {
		Logger.error(e);
		Toast.makeText(this, R.string.error_unexpected, Toast.LENGTH_SHORT).show();
	}

	@Override
	public final void onCancel() {
		Logger.info("Facebook authorization cancelled.");
		setResult(RESULT_CANCELED);
		finish();
	}

	// + android.view.View.OnClickListener

	@Override
	public void onClick(View v) {
		// Only the two nav buttons act: the left one closes without adding, and the right one adds
		// the selection.
		App.vibrate();

		switch (v.getId()) {
		case R.id.ButtonNavLeft:
			finish();
			break;
		case R.id.ButtonNavRight:
			addSelected();
			break;
		default:
			break;
		}
	}

	// - android.view.View.OnClickListener

	public final void showSearchProgress(SearchStats stats) {
		// The lock on stats.results is held while the list is drained, because the load task fills
		// the same list. Clearing inside the lock means each batch is taken exactly once.
		// stats.found counts only items that addItem accepted.
		synchronized (stats.results) {
			for (FriendItem oneMatch : (List<FriendItem>) stats.results) {
				if (adapter.addItem(oneMatch)) {
					stats.found++;
				}
			}

			stats.results.clear();
		}

		adapter.notifyDataSetChanged();
		progressText.setText(stats.statusText); // progress display
		// Example: 30 of 120 searched gives 0.25 × 100 = 25 percent. The float cast keeps the
		// integer division from truncating to 0.
		int pct = Math.round(((float) stats.searched / stats.total) * 100); // progress bar
		progressBar.setProgress(pct);
	}
}
