/*
 * Lets the user choose message recipients from expandable friends and groups lists, and returns
 * the chosen ids in a users string array. RecipientLoadTask is started with any users passed in by
 * the caller, and updateLists installs the friends and groups. The search field filters the lists
 * as the user types. Pressing Enter with non-blank text turns the text into a Recipient, which is
 * either added and looked up by RecipientUpdateTask or reported as already listed. The Done button
 * allows at most 15 recipients, counting the users passed in.
 */
package com.belrevik.igotchat.activity;

import android.app.ExpandableListActivity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Toast;

import com.belrevik.android.Logger;
import com.belrevik.android.util.DeviceInfo;
import com.belrevik.igotchat.R;
import com.belrevik.igotchat.message.Recipient;
import com.belrevik.igotchat.message.Selectable;
import com.belrevik.igotchat.view.NavBarHolder;
import com.belrevik.igotchat.view.RecipientListItemView;

import java.util.LinkedList;

public class MessageRecipientActivity extends ExpandableListActivity
		implements TextWatcher, View.OnClickListener, View.OnKeyListener {
	ContactsExpandableAdapter adapter;
	private NavBarHolder header;
	private EditText searchField;
	private ExpandableListView list;
	private View doneLayout;
	private View doneButton;
	private ImageView clearButton;
	private String[] preselectedUsers;

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Versions above CUPCAKE get the standard layout; CUPCAKE and lower use the sdk3 layout.
		if (DeviceInfo.getSdkInt() > Build.VERSION_CODES.CUPCAKE) {
			setContentView(R.layout.activity_message_recipient);
		} else {
			setContentView(R.layout.activity_message_recipient_sdk3);
		}
		header = new NavBarHolder(findViewById(R.id.Header));
		header.setNavClickListener(this);
		header.title.setText(R.string.title_add_recipient);
		NavBarHolder.setTextOn(header.navLeft, getString(R.string.button_cancel));
		header.navRight.setVisibility(View.INVISIBLE);
		list = (ExpandableListView) findViewById(android.R.id.list);
		searchField = (EditText) findViewById(R.id.search);
		searchField.addTextChangedListener(this);
		searchField.setOnKeyListener(this);
		clearButton = (ImageView) findViewById(R.id.clear_search);
		clearButton.setOnClickListener(this);
		doneLayout = findViewById(R.id.done_layout);
		doneButton = findViewById(R.id.done_button);
		doneButton.setOnClickListener(this);

		adapter = new ContactsExpandableAdapter(this);
		setListAdapter(adapter);		
		// May be null when the caller passes no users; the Done check then counts them as zero.
		preselectedUsers = getIntent().getStringArrayExtra("users"); 

		(new RecipientLoadTask(this, preselectedUsers)).execute();
	}
	
	public void onClick(View v) {
		if (v == clearButton) {
			// Setting empty text also fires onTextChanged, which clears the adapter filter.
			searchField.setText(""); // Clear filter
		} else if (v == header.navLeft) {
			finish();
		} else if (v == doneButton) {
			LinkedList list = adapter.collectSelectedNames();
			int pus = (preselectedUsers != null ? preselectedUsers.length : 0);
			// Preselected users count toward the limit but are not returned. For example, 10
			// preselected plus 6 selected is 16, over 15, so a toast is shown and the screen stays
			// open. 10 plus 5 passes, and only the 5 new names go in the result.
			if ((list.size() + pus) > 15) {
				Toast.makeText(this, "Too many Recipients.  Please remove some.", Toast.LENGTH_SHORT).show();
			} else {
				String[] ids = new String[list.size()];
				list.toArray(ids);
				Intent intent = new Intent();
				intent.putExtra("users", ids);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

	public void afterTextChanged(Editable s) { }
	public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Toggle the checkbox of the clicked row and mark the item selected accordingly
		RecipientListItemView recipientView = (RecipientListItemView) v;
		Selectable selectable = (Selectable) adapter.getChild(groupPosition, childPosition);
		recipientView.checkBox.toggle();
		selectable.setSelected(recipientView.checkBox.isChecked());
		return true;
	}
	
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (v == searchField && keyCode == KeyEvent.KEYCODE_ENTER) {
			InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(searchField.getWindowToken(),
			        InputMethodManager.HIDE_NOT_ALWAYS);
			// Blank or whitespace-only text adds nothing, but the field and the filter are still
			// cleared below.
			if (searchField.getText().toString().trim().length() > 0) {
				Recipient recipient = new Recipient(searchField.getText().toString());
				// Kind 10 is added to the recipient list at once and then passed to
				// RecipientUpdateTask. Kind 20 and every other kind only get a toast naming the
				// list the recipient is already in.
				switch (recipient.getKind()) {
				case 10:
					Logger.debug("starting search");
					adapter.recipientAdapter.addRecipient(recipient);
					adapter.notifyDataSetInvalidated(); // force update list
					(new RecipientUpdateTask(this)).execute(recipient);
					break;
				case 20:
					Toast.makeText(this, String.format("%s is in your friends list", recipient.getName()), Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(this, String.format("%s is in your groups list", recipient.getName()), Toast.LENGTH_SHORT).show();
				}
			}
			searchField.setText(""); // clear search
			adapter.getFilter().filter("");
		}
		// Returning false lets the key event continue to the field's default handling.
		return false;
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		Logger.debug("[MessageRecipientActivity] onTextChanged(%s,%d,%d,%d)", s, start, before, count);
		adapter.getFilter().filter(s);
	}

	public final void updateLists(LinkedList pals, LinkedList groups) {
		adapter.setFriends(pals);
		adapter.setGroups(groups);
		adapter.notifyDataSetInvalidated();
		// Both groups are expanded after each update, so the adapter must expose at least two
		// groups here.
		list.expandGroup(0);
		list.expandGroup(1);
	}
}
