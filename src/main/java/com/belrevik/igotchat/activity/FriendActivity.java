/*
 * Shows, creates or edits a friend entry and links it to a device contact. The launching intent
 * picks the starting mode: ACTION_VIEW loads the friend named by the URI's last path segment and
 * starts read-only (mode 1). ACTION_INSERT starts a blank form (mode 0), optionally prefilled from
 * a "UserName" extra. Pressing Edit switches to mode 2, where the username stays locked. Header
 * taps and menu items both go through handleAction, which validates the names and hands a new
 * Friend to FriendSaveTask. contactUri holds the pending contact link apart from the loaded
 * friend's, so hasChanges can compare them.
 */
package com.belrevik.igotchat.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.belrevik.util.ContactSorter;
import com.belrevik.android.contacts.ContactSources;
import com.belrevik.android.contacts.ContactSource;
import com.belrevik.android.util.DeviceInfo;
import com.belrevik.android.view.DialogUtils;
import com.belrevik.igotchat.R;
import com.belrevik.igotchat.core.App;
import com.belrevik.igotchat.core.IntentFactory;
import com.belrevik.igotchat.database.FriendNameCache;
import com.belrevik.igotchat.message.Friend;
import com.belrevik.igotchat.message.Group;
import com.belrevik.igotchat.message.User;
import com.belrevik.igotchat.view.NavBarHolder;

import java.lang.ref.WeakReference;

public class FriendActivity extends Activity implements View.OnClickListener {
	// View
	private ImageView photo;
	EditText userName;
	private EditText friendlyName;
	private ToggleButton blockMessages;
	private Button newContactButton;
	private Button linkButton;
	private Button showContactButton;
	private Button sendContactButton;
	private Button sendMessageButton;

	private NavBarHolder header;
	
	// State
	private String action;
	/**
	 * Id parsed from the view URI; it is sent with the save only in mode 2, so the existing entry
	 * is updated.
	 */
	private long friendId = 0;
	/**
	 * Friend as loaded; it stays null for a new entry and is the baseline hasChanges compares
	 * against.
	 */
	private Friend friend = null;
	private Uri contactUri;
	/**
	 * 0 is a new entry, 1 is viewing, 2 is editing an existing entry; after onCreate only setMode
	 * changes it.
	 */
	private int mode = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_friend);

		// Set interface fields
		photo = (ImageView) findViewById(R.id.image);
		userName = (EditText) findViewById(R.id.UserName);
		friendlyName = (EditText) findViewById(R.id.FriendlyName);
		blockMessages = (ToggleButton) findViewById(R.id.BlockMessages);
		linkButton = (Button) findViewById(R.id.ButtonLinkContact);
		newContactButton = (Button) findViewById(R.id.ButtonNewContact);
		showContactButton = (Button) findViewById(R.id.ButtonShowContact);
		sendContactButton = (Button) findViewById(R.id.ButtonSendContact);
		sendMessageButton = (Button) findViewById(R.id.ButtonSendMessage);
			
		// define header        
		header = new NavBarHolder(findViewById(R.id.Header));
		header.setNavClickListener(this);
		header.title.setText(R.string.title_friend);
		NavBarHolder.setTextOn(header.navLeft, this.getString(R.string.button_cancel));
		DeviceInfo.setOnClickListeners(this, linkButton, newContactButton, showContactButton, sendContactButton, sendMessageButton);
		
		Intent intent = this.getIntent();
		action = intent.getAction();
		if (action.equals(Intent.ACTION_VIEW)) {
			Uri friendUri = intent.getData();

			try {
				// The last URI segment must be numeric: a path ending in /17 loads friend 17,
				// while a non-numeric segment throws NumberFormatException out of onCreate.
				friendId = Long.parseLong(friendUri.getLastPathSegment());
				friend = new Friend(friendId);
				userName.setText(friend.userName);
				header.title.setText(friend.userName);
                friendlyName.setText(friend.friendlyName);
				blockMessages.setChecked(friend.blocked);
				contactUri = friend.contactUri;
				refreshContact();
			} catch (Throwable ex) {
				throw ex;
			}
			// The mode is applied only after the fields are filled, so setMode sees the friend's
			// contactUri.
			mode = 1;
		} else if (action.equals(Intent.ACTION_INSERT)) {
			if (intent.hasExtra("UserName")) {
				userName.setText(intent.getStringExtra("UserName"));
			}
		}
		
		this.setMode(mode);
	}

	private void setMode(final int newMode) {
		// Computed before the switch so the contact buttons follow the current link in every mode.
		boolean hasContact = Friend.isContentUri(contactUri);
		switch (newMode) {
		case 0:
			NavBarHolder.setTextOn(header.navRight, this.getString(R.string.button_save));
			DeviceInfo.setViewsEnabled(true, userName, friendlyName, blockMessages, linkButton);
			DeviceInfo.setViewsEnabled(false, sendMessageButton);
			break;
		case 1:
			NavBarHolder.setTextOn(header.navRight, this.getString(R.string.button_edit));
			DeviceInfo.setViewsEnabled(false, userName, friendlyName, blockMessages, linkButton);
			DeviceInfo.setViewsEnabled(true, sendMessageButton);
			break;
		case 2:
			NavBarHolder.setTextOn(header.navRight, this.getString(R.string.button_save));
			DeviceInfo.setViewsEnabled(true, friendlyName, blockMessages, linkButton);
			DeviceInfo.setViewsEnabled(false, userName, sendMessageButton);
			break;
		}
		
		// Creating a contact is offered only while editable and with no contact linked.
		DeviceInfo.setViewsEnabled(newMode != 1 && !hasContact, newContactButton);
		DeviceInfo.setViewsEnabled(hasContact, showContactButton, sendContactButton);
		
		mode = newMode;
	}
	
	private boolean hasChanges() {
		String pUserName = userName.getText().toString();
		String pFriendlyName = friendlyName.getText().toString();
		
		if (friend != null) {
			// XOR is true when exactly one of the two links is null, meaning a contact was linked
			// or unlinked.
			if (friend.contactUri == null ^ contactUri == null)
				return true;
			if (friend.contactUri != null && !friend.contactUri.equals(contactUri))
				return true;
			if (!friend.userName.equals(pUserName))
				return true;
			if (!friend.friendlyName.equals(pFriendlyName))
				return true;
			if (friend.blocked != blockMessages.isChecked())
				return true;
		} else {
			// For a new entry, any filled field, a checked block toggle or a linked contact counts
			// as a change.
			if (contactUri != null)
				return true;
			if (pUserName.length() > 0)
				return true;
			if (pFriendlyName.length() > 0)
				return true;
			if (blockMessages.isChecked())
				return true;
		}
		
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Request codes are the button ids that started the child activity, so both contact insert
		// and contact pick store the returned URI. A cancelled or empty result keeps the old link.
		case R.id.ButtonNewContact:
		case R.id.ButtonLinkContact:
			if (resultCode == RESULT_CANCELED || data == null)
				return;
			
			contactUri = data.getData();
			break;
		// Returning from the contact viewer only refreshes, since the contact may have been edited
		// there.
		case R.id.ButtonShowContact:
			break;
		default:
			// Unknown requests return without refreshing.
			return;
		}
		refreshContact();
	}

	@Override
	public void onClick(View v) {
		// Request type 1 marks a view click and 2 a menu item; it only travels to App.reportError.
		handleAction(v.getId(), v, 1);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true enables the menu; its items are built in onPrepareOptionsMenu.
		return true;
	}

	private boolean handleAction(int id, Object wrapper, int request) {
		App.vibrate();
		
		try {
			switch (id) {
			case R.id.ButtonNewContact:
				String contactName = FriendActivity.this.friendlyName.getText().toString().trim();
				// A blank friendly name passes null, so the insert form starts without a prefilled
				// name.
				if (contactName.length() == 0) {
					contactName = null;
				}
				startActivityForResult(ContactSources.getInstance().createInsertIntent(contactName), R.id.ButtonNewContact);
				return true;
			case R.id.ButtonLinkContact:
				// The button toggles: with no content URI linked it picks a contact, otherwise it
				// clears the link.
				if (!Friend.isContentUri(contactUri)) {
					startActivityForResult(ContactSources.getInstance().createPickIntent(), R.id.ButtonLinkContact);
				} else {
					contactUri = null;
					refreshContact();
				}
				return true;
			case R.id.ButtonShowContact:
				startActivityForResult(ContactSource.fromUri(contactUri), R.id.ButtonShowContact);
				return true;
			case R.id.ButtonSendContact:
				if (Friend.isContentUri(contactUri)) {
					startActivity(IntentFactory.createShareMessageIntent("text/x-vcard",contactUri));
				}
				return true;
			case R.id.ButtonSendMessage:
				startActivity(IntentFactory.createSendMessageIntent(new String[] {userName.getText().toString()}));
				return true;
			case R.id.ButtonNavLeft:
				// Leaving with unsaved edits shows a discard dialog instead of finishing.
				if (!this.hasChanges()) {
					this.setResult(RESULT_CANCELED);
					this.finish();
				} else {
					DialogUtils.showDiscardDialog(this);							
				}
				return true;
			case R.id.ButtonNavRight:
				// In view mode the right button means Edit and only switches to mode 2.
				if (mode == 1) {
					setMode(2);
					return true;
				}
				if (!this.hasChanges()) {
					Toast.makeText(App.instance, R.string.msg_not_dirty, Toast.LENGTH_LONG).show();
				} else {
					int error = 0;

					// The username is enabled only in mode 0, so existing friends skip username
					// validation.
					if (this.userName.isEnabled()) {
						Editable uText = userName.getText();
        	    		error = User.validateUsername(uText, false);
        	    		// A pattern failure is shown as a friend-does-not-exist error rather than
        	    		// a format error, and a valid name must not clash with a known friend name
        	    		// or a group.
        	    		if (error == R.string.error_username_pattern)
        	    			error = R.string.error_friend_doesnotexist;
        	    		else if (error == 0) {
        	    			String newName = uText.toString();
                			if (FriendNameCache.isKnownName(newName))
                	    		error = R.string.error_name_taken;
                			else if (Group.containsName(newName))
                	    		error = R.string.error_name_taken;
        	    		}
        	    		userName.setError(error == 0 ? null : this.getString(error));
        	    		if (error != 0) {
        	        		Toast.makeText(App.instance, R.string.errors_present, Toast.LENGTH_LONG).show();
        					return true;
        	    		}
					}
					
        	    	error = 0;
        	    	String newFriendlyName = friendlyName.getText().toString();
        	    	// An unchanged friendly name (compare gives 0) is not checked for clashes, so
        	    	// an existing friend keeps its own name; an empty one is allowed.
        	    	if (friend != null && ContactSorter.compare(newFriendlyName, friend.friendlyName) == 0) {
        	    		// no change so ignore
        	    	} else {
        		    	if (newFriendlyName == null || newFriendlyName.length() == 0) {
        		    		// empty is ok as far as we're concerned
        		    	} else if (FriendNameCache.isKnownName(newFriendlyName)) {
        	    			error = R.string.error_name_taken;
        		    	} else if (Group.containsName(newFriendlyName)) {
        	    			error = R.string.error_name_taken;
        		    	} else {
            				User currentUser = User.currentOrLoad();
            				// A friendly name equal to the current user's own name is also
            				// rejected.
            				if (currentUser != null && ContactSorter.compare(currentUser.userName, newFriendlyName) == 0) {
            					error = R.string.error_name_taken;
            				}
        		    	}
        	    	}
        	    	// Applied after the other checks, so a friendly name equal to the username is
        	    	// rejected even when unchanged.
        	    	if (ContactSorter.compare(newFriendlyName, this.userName.getText().toString()) == 0) {
        	    		error = R.string.error_name_taken;
        	    	}
        	    	friendlyName.setError(error == 0 ? null : this.getString(error));
            		if (error == 0) {
						Friend newFriend = new Friend();
						// Both names are trimmed only when saved; the validation above used the
						// untrimmed text.
						newFriend.friendlyName = friendlyName.getText().toString().trim();
						newFriend.blocked = blockMessages.isChecked();
						newFriend.contactUri = contactUri;
						newFriend.userName = this.userName.getText().toString().trim();
						// In mode 0 the id stays unset, so a new friend is created.
						if (mode == 2)
							newFriend.id = friendId;
						// All good now!
						new FriendSaveTask(newFriend, new WeakReference<FriendActivity>(this)).execute();
            		} else {
                		Toast.makeText(App.instance, R.string.errors_present, Toast.LENGTH_LONG).show();
            		}
				}					
				return true;
			default:
				return false;
			}
		} catch (Exception ex) {
			// Any exception inside an action is reported with the action id, its source and the
			// request type, and the event is treated as consumed.
			Toast.makeText(this, R.string.error_unexpected, Toast.LENGTH_LONG).show();
			App.reportError(ex, id, wrapper, request);
			return true;
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return handleAction(item.getItemId(), item, 2);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Rebuilt on each showing so the first item reads Edit in view mode and Save otherwise.
		// The items reuse the nav button ids, so handleAction treats them like header taps.
		menu.clear();
		if (mode == 1) {
			menu.add(Menu.NONE, R.id.ButtonNavRight, Menu.NONE, R.string.button_edit)
				.setIcon(android.R.drawable.ic_menu_edit);
		} else {
			menu.add(Menu.NONE, R.id.ButtonNavRight, Menu.NONE, R.string.button_save)
				.setIcon(android.R.drawable.ic_menu_save);
		}
		menu.add(Menu.NONE, R.id.ButtonNavLeft, Menu.NONE, R.string.button_cancel)
			.setIcon(android.R.drawable.ic_menu_revert);
		
		return true;
	}
	
	/**
	 * Shows the header progress bar and disables the right nav button, so Save or Edit cannot be
	 * pressed while loading.
	 */
	final void setLoading(final boolean loading) {
		int visibility = loading ? View.VISIBLE : View.INVISIBLE;
		header.progressBar.setVisibility(visibility);
		header.navRight.setEnabled(!loading);
	}
	
	private void refreshContact() {
		// The link button's label, the photo (with a placeholder drawable) and the show and send
		// buttons all follow whether contactUri is a content URI.
		linkButton.setText(Friend.isContentUri(contactUri)
			? R.string.button_unlink_contact
			: R.string.button_link_contact);
		App.imageLoader.load(contactUri, R.drawable.person48, photo);
		DeviceInfo.setViewsEnabled(Friend.isContentUri(contactUri), showContactButton, sendContactButton);
		
		// New-contact creation is enabled and focusable only outside view mode and when no link is
		// set at all.
		if (mode != 1 && contactUri == null) {
			DeviceInfo.setEnabledAndFocusable(true, newContactButton);			
		} else {
			DeviceInfo.setEnabledAndFocusable(false, newContactButton);
		}
	}
}
