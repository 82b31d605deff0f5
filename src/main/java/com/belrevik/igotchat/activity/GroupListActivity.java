/*
 * Shows the user's groups in a list and reloads them through GroupListLoadTask each time the
 * screen starts. While the screen is visible, GroupListObserver is registered for changes under
 * Group.groupsUri; it is registered in onStart and removed in onStop. Tapping a row opens that
 * group. Long-pressing asks for confirmation before handing the row id to GroupDeleteItemListener.
 * The nav-bar plus button and the first menu item both open group creation, and the second menu
 * item confirms deleting every group.
 */
package com.belrevik.igotchat.activity;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrevik.android.view.DialogUtils;
import com.belrevik.igotchat.R;
import com.belrevik.igotchat.core.App;
import com.belrevik.igotchat.core.IntentFactory;
import com.belrevik.igotchat.friendfinder.TextLineAdapter;
import com.belrevik.igotchat.message.Group;
import com.belrevik.igotchat.view.NavBarHolder;

/**
 * Displays list of groups
 */
public class GroupListActivity extends ListActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	TextLineAdapter groupAdapter;
	NavBarHolder header;
	/**
	 * Created once with the activity, so the same instance is registered and unregistered across
	 * every start/stop cycle.
	 */
	private GroupListObserver observer = new GroupListObserver(this);
	private GroupListLoadTask loadTask;
	private ListView listView;

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_general_listview);
		
		header = new NavBarHolder(findViewById(R.id.Header));
		header.setNavClickListener(this);
		header.title.setText(R.string.title_groups);
		header.navLeft.setVisibility(View.INVISIBLE);
		NavBarHolder.setImageOn(header.navRight, R.drawable.navbar_plus);
                
    	groupAdapter = new TextLineAdapter(this);
		setListAdapter(groupAdapter);
		
		listView = getListView();
		listView.setOnItemClickListener(this);
		listView.setOnCreateContextMenuListener(this);
		listView.setOnItemLongClickListener(this);
	}
	
	@Override public void onStart() {
		super.onStart();
		this.getContentResolver().registerContentObserver(Group.groupsUri, true, observer);
		loadGroups();
	}
	
	@Override public void onStop() {
		super.onStop();
		// onStart registers again, so hidden screens do not reload and returns do not stack up.
		getContentResolver().unregisterContentObserver(observer);
	}
	
	@Override public void onDestroy() {
		// Unregistered here as well as in onStop, and the last started load task is cancelled
		// before the activity goes away.
		getContentResolver().unregisterContentObserver(observer);
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		super.onDestroy();
	}
	
	@Override public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 1 and 2 are matched in onOptionsItemSelected: 1 opens group creation and 2 asks
		// to delete all groups.
		menu.add(Menu.NONE, 1, Menu.NONE, R.string.button_new_ellipse).setIcon(android.R.drawable.ic_menu_add);
		menu.add(Menu.NONE, 2, Menu.NONE, R.string.button_delete_all).setIcon(android.R.drawable.ic_menu_delete);
		return true;
	}
	
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 1:
				startActivity(IntentFactory.createGroupIntent());
				break;
			case 2:
				DialogUtils.showDialog(this, getString(R.string.msg_confirmation_title),
						getString(R.string.msg_confirm_delete_all_groups), 
						R.string.button_yes, new GroupDeleteConfirmListener(this, this));
				break;
		}
		return true;
	}
	
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}
	
	public void onClick(View b) {
		App.vibrate();
		if (b.getId() == R.id.ButtonNavRight) {
			startActivity(IntentFactory.createGroupIntent());
		}
	}

	public void onItemClick(AdapterView parent, View v, int pos, long id) {
		// Uses the adapter's row id, not the list position, as the group id.
		startActivity(IntentFactory.createViewGroupIntent(id));
	}
	
	public boolean onItemLongClick(AdapterView parent, View v, int pos, long id) {
		App.vibrate();
		DialogUtils.showDialog(this, getString(R.string.msg_confirmation_title),
				getString(R.string.msg_confirm_delete_group), 
				R.string.button_yes, new GroupDeleteItemListener(this, this, id));
		// Returning false leaves the long press unconsumed, so the list's own long-press handling,
		// including the context-menu listener set in onCreate, still runs after the dialog is
		// shown.
		return false;
	}
	
	final void loadGroups() {
		// Each call replaces loadTask, so onDestroy only cancels the most recently started load.
		loadTask = new GroupListLoadTask(this);
		loadTask.execute();
	}
}
