/*
 * Lists the current user's active conversation threads and lets the user open one, start a new
 * message, or archive one or all threads after a confirmation dialog. Threads are loaded by a
 * ConversationLoadTask on create and on every resume. Change notifications arrive through a
 * handler registered with App.notifier for the activity's lifetime. A long press or the delete-all
 * menu item stores the target in selectedId (a thread id, or -1 for all). The dialog's positive
 * button then archives accordingly and puts the re-sorted active threads back into the adapter.
 */
package com.belrevik.igotchat.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.util.ContactSorter;
import com.belrevik.igotchat.R;
import com.belrevik.igotchat.core.App;
import com.belrevik.igotchat.core.IntentFactory;
import com.belrevik.igotchat.database.ThreadUris;
import com.belrevik.igotchat.dialog.DialogFactory;
import com.belrevik.igotchat.message.ChatMessage;
import com.belrevik.igotchat.message.MessageThread;
import com.belrevik.igotchat.message.ThreadComparator;
import com.belrevik.igotchat.message.ThreadManager;
import com.belrevik.igotchat.message.User;
import com.belrevik.igotchat.view.NavBarHolder;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

public class ConversationListActivity extends ListActivity implements DialogInterface.OnClickListener,
	View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	
	// Display views
	ConversationListAdapter adapter;
	NavBarHolder header;
	/**
	 * Last started load, kept so onDestroy can cancel it.
	 */
	private ConversationLoadTask loadTask;
	private ListView listView;
	
	// Handle conversation changes
	private ConversationListHandler changeListener = new ConversationListHandler(this);
	
	// State tracking fields
	private long selectedId = 0;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle inState) {
		super.onCreate(inState);

		// Initialize view
		setContentView(R.layout.activity_general_listview);
		header = new NavBarHolder(findViewById(R.id.Header));
		header.setNavClickListener(this);
		header.title.setText(R.string.title_conversation_list);
		
		header.navLeft.setVisibility(View.INVISIBLE);
		NavBarHolder.setImageOn(header.navRight, R.drawable.navbar_new_message);
		listView = this.getListView();
		listView.setOnItemClickListener(this);
		listView.setOnCreateContextMenuListener(this);
		listView.setSelector(R.drawable.list_selector);
		listView.setOnItemLongClickListener(this);
		
		((TextView) findViewById(android.R.id.empty)).setText(R.string.instr_chats_listing);
		
		// create and setup adapter
		adapter = new ConversationListAdapter(this, this);
		this.setListAdapter(adapter);
		
		// Populate with threads if we can
		reloadThreads();
		
		// Register to receive changes in conversations
		App.notifier.addHandler(changeListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		reloadThreads();
	}
	
	@Override
	public void onDestroy() {
		// Unregistering before teardown stops the notifier from calling back into a destroyed
		// activity, and any load still running is cancelled.
		App.notifier.removeHandler(changeListener);
		if (loadTask != null)
			loadTask.cancel(true);
		super.onDestroy();
	}
	
	private void reloadThreads() {
		// Loading is skipped when no user is available, leaving the list as it was; the task holds
		// only a weak reference, so it does not keep a finished activity alive.
		if (User.currentOrLoad() != null) {
			loadTask = new ConversationLoadTask(new WeakReference<ConversationListActivity>(this));
			loadTask.execute();
		}
	}
	
	private void confirmDeleteThread(long id) {
		selectedId = id;
		long finalId = selectedId;
		boolean hasUnsentMessages = false;
		// Any non-null stored message in the target thread picks the warning dialog 5018 instead
		// of the plain confirmation 5019. When the id is negative (delete-all), any message at all
		// picks it.
		for (ChatMessage message : App.getStore().getAllMessages()) {
			if (message != null && (finalId < 0 || message.getThreadId() == finalId)) {
				hasUnsentMessages = true;
				break;
			}
		}
		this.showDialog(hasUnsentMessages ? 5018 : 5019);
	}
	
	private void openConversation(Uri threadUri) {
		User user = User.currentOrLoad();
		// Without an active user the conversation is not opened, and dialog 5008 from
		// DialogFactory is shown instead.
		if (user == null || !user.isStatusActive()) {
			this.showDialog(5008);
		} else {
			if (threadUri == null) {
				this.startActivity(IntentFactory.createNewMessageIntent());				
			} else {
				this.startActivity(IntentFactory.createViewMessageIntent(threadUri));
			}
		}
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			// Zero means nothing was selected, since selectedId is reset to 0 after every dialog
			// button.
			if (selectedId == 0) {
				Toast.makeText(this, R.string.msg_none_selected, Toast.LENGTH_LONG).show();
			} else {
				try {
					ThreadManager store = App.getStore();
					LinkedList<MessageThread> threads = new LinkedList<MessageThread>();
					long finalId = selectedId;
					// -1 comes from the delete-all menu item and archives every active thread;
					// otherwise only the long-pressed thread is archived.
					if (finalId == -1) {
						threads.addAll(store.getActiveThreads());
					} else {						
						threads.add(store.getThread(finalId));
					}
					
					store.archiveThreads(threads);
					
					// The list is rebuilt from the store rather than by removing rows, so it
					// matches what archiving left behind.
					threads = store.getActiveThreads();
					ContactSorter.sort(threads, new ThreadComparator());
					adapter.setItems(threads);
					adapter.notifyDataSetInvalidated();
				} catch (Exception ex) {
					Toast.makeText(App.instance, R.string.error_unexpected, Toast.LENGTH_SHORT).show();	
				}
			}
			break;
		}
		// Reset for every button, including cancel, so a later confirmation cannot act on a stale
		// selection.
		this.selectedId = 0;
	}

	@Override
	public Dialog onCreateDialog(int which) {
		Dialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (which) {
		case 5018:
			builder.setTitle(R.string.msg_confirmation_title);
			builder.setMessage(this.getString(R.string.msg_confirm_delete_threads_with_unsent));
			builder.setPositiveButton(R.string.button_yes, this);
			builder.setNegativeButton(R.string.button_cancel, this);
			dialog = builder.create();
			break;
		case 5019:
			builder.setTitle(R.string.msg_confirmation_title);
			builder.setMessage(this.getString(R.string.msg_confirm_delete_threads));
			builder.setPositiveButton(R.string.button_yes, this);
			builder.setNegativeButton(R.string.button_cancel, this);
			dialog = builder.create();
			break;
		default:
			dialog = DialogFactory.createDialog(this, which);
		}
		// Ids handled neither here nor by DialogFactory fall back to the framework default.
		return dialog == null ? super.onCreateDialog(which) : dialog;
	}

	@Override
	public void onPrepareDialog(int which, Dialog dialog) {
		DialogFactory.prepareDialog(this, which, dialog);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 2 and 3 are matched in onOptionsItemSelected: 2 opens a new message, 3 asks to
		// delete all threads.
		menu.add(Menu.NONE, 2, Menu.NONE, R.string.button_new_ellipse)
			.setIcon(android.R.drawable.ic_menu_add);
		menu.add(Menu.NONE, 3, Menu.NONE, R.string.button_delete_all)
			.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 2:
			this.openConversation(null);
			break;
		case 3:
			this.confirmDeleteThread(-1);
			break;
		}
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Always true, so the menu built in onCreateOptionsMenu is shown unchanged.
		return true;
	}

	@Override
	public void onClick(View v) {
		App.vibrate();
		// Only the right nav button acts, because the left one is hidden in onCreate.
		if (v == header.navRight) {
			this.openConversation(null);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		App.vibrate();
		MessageThread thread = (MessageThread) adapter.getItem(position);
		// A thread with no id opens a new message; otherwise its id is appended to the thread
		// content URI, so id 42 gives contentUri/42.
		this.openConversation(thread.id == null ? null : Uri.withAppendedPath(ThreadUris.contentUri, thread.id.toString()));
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter's row id is used as the thread id. Returning false leaves the press
		// unconsumed, so the context-menu listener set in onCreate may still run.
		this.confirmDeleteThread(id);
		return false;
	}
}
