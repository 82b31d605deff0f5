/*
 * Creates a group of friends, or views and edits an existing one, chosen by the intent action.
 * ACTION_VIEW opens the group whose id is the last path segment of the data URI in read mode; any
 * other action starts a new group. A GroupLoadTask is started for the group id, and setSelection
 * receives the map of all friends plus the current members, recording a baseline for isDirty.
 * Clicks and menu items all go through handleAction, which switches modes, validates and saves,
 * starts the member picker for a result, or opens a message to the members.
 */
package com.belrevik.igotchat.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.belrevik.util.SqlArgs;
import com.belrevik.util.ContactSorter;
import com.belrevik.android.util.DeviceInfo;
import com.belrevik.android.view.DialogUtils;
import com.belrevik.igotchat.R;
import com.belrevik.igotchat.core.App;
import com.belrevik.igotchat.core.IntentFactory;
import com.belrevik.igotchat.friendfinder.RecipientListAdapter;
import com.belrevik.igotchat.message.Friend;
import com.belrevik.igotchat.message.Group;
import com.belrevik.igotchat.view.NavBarHolder;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;

public class GroupActivity extends ListActivity implements OnClickListener {
	private static final int ADD_REMOVE_REQUEST = 3;

	/** Viewing existing group. */
	private static final int MODE_READ = 1;

	/** Adding new group. */
	private static final int MODE_NEW = 0;

	/** Modifying existing group. */
	private static final int MODE_UPDATE = 2;

	private static final int MENU_EDIT = 1;
	private static final int MENU_CANCEL = 2;
	private static final int MENU_ADD_REMOVE = 3;
	private static final int MENU_SAVE = 4;
	private static final int MENU_SEND_MESSAGE = 5;

	NavBarHolder header;

	private EditText nameField;
	private Button addRemoveButton;
	private Button sendButton;
	private Group group;
	private Long groupId = null;
	private String action;
	/**
	 * Comma-joined, sorted user names of the members as first received, which isDirty compares
	 * against. It stays empty until setSelection runs.
	 */
	private String originalNames = "";
	/**
	 * All friends keyed by user name, set by setSelection. onActivityResult looks up the returned
	 * names in it.
	 */
	private HashMap userMap;
	@SuppressWarnings("unused") private GroupLoadTask loadTask;
	private RecipientListAdapter adapter;
	/**
	 * Stays 0, which is MODE_NEW, unless onCreate sets MODE_READ for ACTION_VIEW.
	 */
	private int mode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_group);

		// find views
		header = new NavBarHolder(findViewById(R.id.Header));
		header.setNavClickListener(this);
		header.title.setText(R.string.title_group);
		NavBarHolder.setTextOn(header.navLeft, getString(R.string.button_cancel));
		nameField = (EditText) findViewById(R.id.GroupName);
		addRemoveButton = (Button) findViewById(R.id.ButtonAddRemove);
		sendButton = (Button) findViewById(R.id.ButtonSendMessage);

		adapter = new RecipientListAdapter(this);
		setListAdapter(adapter);
		// set ui state based on intent
		DeviceInfo.setOnClickListeners(this, new View[] { addRemoveButton, sendButton });

		Intent intent = getIntent();
		action = intent.getAction();

		if (action.equals(Intent.ACTION_VIEW)) {
			// For example, a data URI ending in /42 gives group id 42.
			groupId = Long.parseLong(intent.getData().getLastPathSegment());
			group = new Group(groupId);
			mode = MODE_READ;
			nameField.setText(group.name);
			header.title.setText(group.name);
		} else {
			group = new Group();
			header.title.setText(this.getString(R.string.title_group));
		}

		// load group membership
		long gid = (groupId == null) ? 0 : groupId;
		loadTask = new GroupLoadTask(gid, new WeakReference<GroupActivity>(this));
		loadTask.execute();
		// Sets the right nav label and which fields are enabled for the chosen mode.
		setMode(mode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// skip if it was was not successful intent
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case ADD_REMOVE_REQUEST:
			String[] usernames = data.getStringArrayExtra("Usernames");
			LinkedList<Friend> selected = new LinkedList<Friend>();

			// Each returned user name is turned back into its Friend through userMap, which
			// setSelection filled.
			for (String userId : usernames) {
				selected.add((Friend) userMap.get(userId));
			}

			adapter.setItems(selected);
			adapter.notifyDataSetInvalidated();

			break;
		}
	}

	/**
	 * Sorting makes the joined string independent of list order: members b,a and a,b both join to
	 * "a,b", so reordering alone is not a change.
	 */
	private static String[] namesOf(LinkedList<Friend> selected) {
		// build a sorted list of the user names of the selection
		String[] names = new String[selected.size()];

		for (int i = 0; i < names.length; i++) {
			names[i] = selected.get(i).userName;
		}

		Arrays.sort(names);
		return names;
	}

	public final void setSelection(HashMap allMap, LinkedList<Friend> currentSelection) {
		// keep list of the idnames so we can determine if something has changed
		userMap = allMap;
		// The baseline is joined once here, and isDirty rebuilds the same string from the adapter
		// to detect a change.
		originalNames = SqlArgs.join(namesOf(currentSelection), ",");
		// glue with adapter so user can make changes in view mode
		adapter.setItems(currentSelection);
		adapter.notifyDataSetInvalidated();
	}

	private boolean isDirty() {
		// The name comparison is case-insensitive, so renaming "Team" to "team" does not count as
		// a change. Membership is compared only when the name matches.
		boolean dirty = false;

		// name has changed from original value
		if (!nameField.getText().toString().equalsIgnoreCase(group.name)) {
			dirty = true;
		} else
			// user selection has been changed
			if (!originalNames.equals(SqlArgs.join(namesOf(adapter.getItems()), ","))) {
				dirty = true;
			}

		return dirty;
	}

	/**
	 * Switch between new, view, and edit modes, enabling the views each mode allows. New mode allows editing the group
	 * name and membership. View mode allows sending a message only. Edit mode allows changing membership and sending a
	 * message.
	 */
	private void setMode(int mode) {
		switch (mode) {
		case MODE_NEW:
			// save buttons
			NavBarHolder.setTextOn(header.navRight, getString(R.string.button_save));
			DeviceInfo.setEnabledAndFocusable(true, new View[] { nameField, addRemoveButton });
			DeviceInfo.setEnabledAndFocusable(false, new View[] { sendButton });
			break;
		case MODE_READ:
			NavBarHolder.setTextOn(header.navRight, getString(R.string.button_edit));
			DeviceInfo.setEnabledAndFocusable(false, new View[] { nameField, addRemoveButton });
			DeviceInfo.setEnabledAndFocusable(true, new View[] { sendButton });
			break;
		case MODE_UPDATE:
			NavBarHolder.setTextOn(header.navRight, getString(R.string.button_save));
			DeviceInfo.setEnabledAndFocusable(true, new View[] { addRemoveButton, sendButton });
			DeviceInfo.setEnabledAndFocusable(false, new View[] { nameField });
			break;
		}

		// Stored so onClick and onPrepareOptionsMenu pick actions for the current mode.
		this.mode = mode;
	}

	/**
	 * Runs a menu or button action.
	 */
	private boolean handleAction(int action) {
		// The return value becomes what onOptionsItemSelected reports. Edit and add/remove return
		// false; save, cancel and send return true; unknown ids or a caught exception return
		// false.
		try {
			switch (action) {
			case MENU_EDIT:
				setMode(MODE_UPDATE);
				return false;
			case MENU_SAVE:
				// Saving with nothing changed only shows a toast and keeps the screen open.
				if (!isDirty()) {
					Toast.makeText(this, R.string.msg_not_dirty, Toast.LENGTH_SHORT).show();
				} else {
					int res = 0;

					// In update mode the name field is disabled, so the name is not validated and
					// res is set to 1 to allow the save.
					if (!nameField.isEnabled()) {
						res = 1; // special case non-change-name...
					} else {
						String gn = nameField.getText().toString().trim();

						// An existing group keeping its name (same under ContactSorter.compare) skips
						// validateName.
						if (group.id != null && ContactSorter.compare(gn, group.name) == 0) {
							res = 0;
						} else {
							res = Group.validateName(gn);
						}

						// res first holds the string resource id of a validation message, with 0
						// meaning valid. It is then turned into 1 for valid and 0 for invalid by
						// reading back the field error. Example: a nonzero id from validateName
						// sets the error, so res becomes 0 and the save is refused.
						nameField.setError((res == 0) ? null : getString(res));
						res = (nameField.getError() == null) ? 1 : 0;
					}

					if (res == 0) {
						Toast.makeText(this, R.string.errors_present, Toast.LENGTH_SHORT).show();
					} else {
						// The trimmed name and the adapter's member list are written to the group
						// before save, and the screen closes afterwards.
						group.name = nameField.getText().toString().trim();
						group.friends = adapter.getItems();
						group.save();
						Toast.makeText(this, String.format("%s Saved.", group.name), Toast.LENGTH_SHORT).show();
						finish();
					}
				}

				return true;
			case MENU_CANCEL:

				if (isDirty()) {
					// Unsaved changes go to a discard dialog instead of closing directly.
					DialogUtils.showDiscardDialog(this);
				} else {
					finish();
				}

				return true;
			case MENU_ADD_REMOVE:
				// Passes the current member names, unsorted, to the picker. Its result comes back
				// to onActivityResult under ADD_REMOVE_REQUEST.
				LinkedList<Friend> selected = adapter.getItems();
				String[] names = new String[selected.size()];

				for (int i = 0; i < selected.size(); i++) {
					names[i] = selected.get(i).userName;
				}

				startActivityForResult(IntentFactory.createGroupFriendIntent(names), ADD_REMOVE_REQUEST);
				return false;
			case MENU_SEND_MESSAGE:
				// The recipients are the members' sorted user names.
				startActivity(IntentFactory.createSendMessageIntent(namesOf(adapter.getItems())));
				return true;
			default:
				return false;
			}
		} catch (Exception e) {
			// Any exception in an action is reported through App.reportError and shown as a
			// generic error toast instead of escaping the handler.
			Toast.makeText(this, R.string.error_unexpected, Toast.LENGTH_SHORT).show();
			App.reportError(e);
		}

		return false;
	}

	// + android.view.View.OnClickListener

	@Override
	public void onClick(View v) {
		App.vibrate();

		int id = v.getId();

		if (id == R.id.ButtonNavRight) {
			// The right nav button means edit in read mode and save in new or update mode,
			// matching the label setMode gave it.
			handleAction((mode == MODE_READ) ? MENU_EDIT : MENU_SAVE);
		} else if (id == R.id.ButtonNavLeft) {
			handleAction(MENU_CANCEL);
		} else if (id == R.id.ButtonAddRemove) {
			handleAction(MENU_ADD_REMOVE);
		} else if (id == R.id.ButtonSendMessage) {
			handleAction(MENU_SEND_MESSAGE);
		}
	}

	// - android.view.View.OnClickListener

	// + android.app.Activity

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Menu item ids are the MENU_ constants, so they go straight into handleAction.
		return handleAction(item.getItemId());
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Rebuilt each time the menu opens so it follows the current mode. Read mode offers edit,
		// the other modes offer save and add/remove, and cancel is always present.
		menu.clear();

		if (mode == MODE_READ) {
			menu.add(0, MENU_EDIT, 0, R.string.button_edit).setIcon(android.R.drawable.ic_menu_edit);
		} else {
			menu.add(0, MENU_SAVE, 0, R.string.button_save).setIcon(android.R.drawable.ic_menu_save);
			menu.add(0, MENU_ADD_REMOVE, 0, R.string.button_add_remove).setIcon(android.R.drawable.ic_menu_add);
		}

		menu.add(0, MENU_CANCEL, 0, R.string.button_cancel).setIcon(android.R.drawable.ic_menu_revert);

		return true;
	}

	// - android.app.Activity
}
