/*
 * Shows the stored friends in a RecipientListAdapter filled by a FriendsLoadTask. onStart
 * registers FriendsObserver on FriendDao.friendUri and reloads, and onStop unregisters it. The
 * static helpers clearLoadTask and setHeaderLoading let other classes in the package reach the
 * activity's load task and header. A tap opens a friend's detail view, while a long press or the
 * delete-all item asks for confirmation and passes the id, or null for all, to a
 * FriendDeleteListener. The finder opens only with a network connection.
 */
package com.belrevik.igotchat.activity;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevik.android.NetworkUtils;
import com.belrevik.android.view.DialogUtils;
import com.belrevik.igotchat.R;
import com.belrevik.igotchat.core.App;
import com.belrevik.igotchat.core.IntentFactory;
import com.belrevik.igotchat.database.FriendDao;
import com.belrevik.igotchat.dialog.DialogFactory;
import com.belrevik.igotchat.friendfinder.RecipientListAdapter;
import com.belrevik.igotchat.view.NavBarHolder;

/**
 * Displays the user's list of friends.
 */
public class FriendsListActivity extends ListActivity implements OnClickListener, OnItemClickListener,
		OnItemLongClickListener {
	private ListView listView;
	RecipientListAdapter adapter;
	NavBarHolder header;
	FriendsLoadTask loadTask;
	/**
	 * Created with the activity, so the same observer instance is registered in onStart and
	 * unregistered in onStop and onDestroy.
	 */
	private FriendsObserver friendsObserver = new FriendsObserver(this);

	// Lets helper classes drop the reference to the load task.
	static void clearLoadTask(FriendsListActivity activity) {
		activity.loadTask = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_general_listview);
		((TextView) findViewById(android.R.id.empty)).setText(R.string.msg_empty_friends);

		header = new NavBarHolder(findViewById(R.id.Header));

		NavBarHolder.setTextOn(header.title, getString(R.string.title_friends));
		NavBarHolder.setImageOn(header.navLeft, R.drawable.navbar_search);
		NavBarHolder.setImageOn(header.navRight, R.drawable.navbar_plus);
		header.setNavClickListener(this);
		((TextView) findViewById(android.R.id.empty)).setText(R.string.instr_friends_listing);
		adapter = new RecipientListAdapter(this);
		listView = getListView();
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		listView.setAdapter(adapter);
	}

	@Override
	public void onStart() {
		super.onStart();
		getContentResolver().registerContentObserver(FriendDao.friendUri, true, friendsObserver);
		// Loading in onStart refreshes the list every time the screen becomes visible, not only on
		// first creation.
		loadFriends();
	}

	@Override
	public void onStop() {
		super.onStop();
		getContentResolver().unregisterContentObserver(friendsObserver);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		getContentResolver().unregisterContentObserver(friendsObserver);

		// Stops a load still in progress when the screen is destroyed.
		if (loadTask != null) {
			loadTask.cancel(true);
		}

		super.onDestroy();
	}

	/**
	 * Dialogs come from DialogFactory, falling back to the default.
	 */
	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = DialogFactory.createDialog(this, id);

		if (dialog == null) {
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
		// Every dialog id is passed to DialogFactory for preparation, including ids the Activity
		// default created.
		DialogFactory.prepareDialog(this, id, dialog);
	}

	/**
	 * Create the Menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		// Ids 1, 2 and 3 map to new friend, delete all and find in onOptionsItemSelected. The
		// order of the add calls sets the menu order, not the ids.
		menu.add(0, 1, 0, R.string.button_new_ellipse).setIcon(android.R.drawable.ic_menu_add);
		menu.add(0, 3, 0, R.string.button_find).setIcon(android.R.drawable.ic_menu_search);
		menu.add(0, 2, 0, R.string.button_delete_all).setIcon(android.R.drawable.ic_menu_delete);

		return true;
	}

	/**
	 * Handle menu item selection.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			startActivity(IntentFactory.createInsertFriendIntent());
			break;
		case 2:
			// A null id means every friend, and confirmDelete picks the matching message.
			confirmDelete(null);
			break;
		case 3:
			startFinder();
			break;
		}

		return true;
	}

	/**
	 * No special handling.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Handle navBar button clicks
	 */
	@Override
	public void onClick(View v) {
		App.vibrate(); // vibrate if on

		switch (v.getId()) {
		case R.id.ButtonNavLeft:
			startFinder();
			break;
		case R.id.ButtonNavRight:
			startActivity(IntentFactory.createInsertFriendIntent());
			break;
		}
	}

	private void confirmDelete(Long id) {
		// null selects the delete-all wording, and any id, as from a long press, selects the
		// single-friend wording.
		String msg = (id == null) ? getString(R.string.msg_confirm_delete_all_friends) : getString(
				R.string.msg_confirm_delete_friend);

		// The yes action is handled by FriendDeleteListener, which receives this activity and the
		// same id, null meaning all.
		DialogUtils.showDialog(this, getString(R.string.msg_confirmation_title), msg, R.string.button_yes,
				new FriendDeleteListener(this, this, id));
	}

	private void startFinder() {
		// Without a connection, dialog id 5005 is shown, and onCreateDialog asks DialogFactory to
		// build it.
		if (NetworkUtils.isConnected(getApplicationContext())) {
			Intent intent = new Intent(getApplicationContext(), FriendFinderSourceActivity.class);
			startActivity(intent);
		} else {
			showDialog(5005); // no connection
		}
	}

	/**
	 * Open Friend detail view.
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		App.vibrate();
		// The row id supplied by the adapter is used as the friend id for the detail intent.
		startActivity(IntentFactory.createViewFriendIntent(id));
	}

	/**
	 * Confirm and delete friend record
	 */
	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		App.vibrate();
		confirmDelete(id);
		return true;
	}

	final void loadFriends() {
		// Each call starts a new task and overwrites loadTask, so onDestroy cancels only the
		// latest one.
		loadTask = new FriendsLoadTask(this);
		loadTask.execute();
	}

	// Lets helper classes toggle the header's loading state.
	static void setHeaderLoading(FriendsListActivity activity, boolean loading) {
		// header exists only after onCreate, so this must not be called before then.
		activity.header.setProgressVisible(loading);
	}
}
