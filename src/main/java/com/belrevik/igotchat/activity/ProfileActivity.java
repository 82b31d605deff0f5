/*
 * Shows and edits the signed-in user's account, demographics and chat settings on one screen.
 * onCreate loads the stored user into a working copy in profile, fills the views from it and picks
 * a mode: add when no user is stored, view otherwise. The right nav button first switches view
 * mode to edit mode, then drives handleSave. handleSave validates the fields, may show a notice or
 * confirmation dialog, and ends in saveProfile, which hands an edited copy to a background
 * SaveProfileTask. The mode field controls both which views are enabled and what clicks do, and
 * change detection compares the views and profile against the stored user.
 */
package com.belrevik.igotchat.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.belrevik.android.Logger;
import com.belrevik.android.NetworkUtils;
import com.belrevik.android.util.DeviceInfo;
import com.belrevik.android.view.DialogUtils;
import com.belrevik.igotchat.R;
import com.belrevik.igotchat.core.App;
import com.belrevik.igotchat.message.User;
import com.belrevik.igotchat.view.BalloonColor;
import com.belrevik.igotchat.view.BalloonColorAdapter;
import com.belrevik.igotchat.view.NavBarHolder;

import java.lang.ref.WeakReference;

public class ProfileActivity extends Activity implements View.OnClickListener, View.OnFocusChangeListener, com.social.client.DialogListener 
{
	/**
	 * These arrays are loaded once, when the class initializes, so App.instance must already exist
	 * by then. profile.notificationDetailLevel and profile.timeIntervalMode are used directly as
	 * indexes into the first two arrays, so they must be in range.
	 */
	static final String[] notificationPreviewOptions = App.instance.getResources().getStringArray(R.array.notification_preview_mode);
	static final String[] timeIntervalNames = App.instance.getResources().getStringArray(R.array.time_interval_name);
	static final String[] textSizeNames = App.instance.getResources().getStringArray(R.array.text_sizes);
	/** Array of text sizes that correspond to the labels in {@link R.array#text_sizes}.*/
	static final int[] textSizeValues = new int[] { -1, 0, 1, 2 };
	
	/**
	 * Both intents open this screen: the first carries the main action, and the second carries no
	 * action.
	 */
	public static Intent createIntent(Context context) {
		return new Intent( Intent.ACTION_MAIN, null, context, ProfileActivity.class);
	}
	public static Intent createEditIntent(Context context) {
		return new Intent(context, ProfileActivity.class);
	}

	private NavBarHolder headerView = null;
	private EditText usernameView = null;
	private EditText emailView = null;
	private EditText phoneView = null;
	private Spinner countryCodeSpinner = null;
	private Button facebookButton = null;
	private Spinner ageSpinner;
	private Spinner genderSpinner;
	private Spinner ethnicitySpinner;
	private Spinner educationSpinner;
	private Spinner maritalStatusSpinner;
	private Spinner religionSpinner;
	private ToggleButton privacyToggle = null;
	private ToggleButton sentMediaToggle = null;
	private ToggleButton receivedMediaToggle = null;
	private ToggleButton hapticToggle = null;
	TextView bubbleReceivedView = null;
	TextView bubbleSentView = null;
	private TextView notificationToneView = null;
	TextView notificationPreviewView = null;
	TextView textSizeView = null;
	TextView timeIntervalView = null;
	private TextView wallpaperView = null;
	private ToggleButton notificationSoundToggle = null;
	private ToggleButton vibrationToggle = null;

	/** Current profile reference, for reporting and comparing changes. */
	User profile;
	/**
	 * Holds one of MODE_ADD, MODE_VIEW or MODE_EDIT. Only setMode writes it; the click, cancel,
	 * save and change-detection code reads it.
	 */
	private int mode;
	/**
	 * Holds the save started by saveProfile, kept so that onDestroy can cancel it.
	 */
	private SaveProfileTask saveTask = null;

	/**
	 * A single listener object is shared by the OK buttons of both confirmation dialogs.
	 */
	private DialogInterface.OnClickListener confirmListener 
		= new ProfileConfirmListener(this);

	/**
	 * The views must be bound and headerView built before setMode runs, because setMode writes the
	 * nav button text and enables or disables those views. profile is a new User built from the
	 * stored one, so edits on this screen go to the copy, not the stored object.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_profile);

		usernameView = (EditText)findViewById(R.id.username_view);
		emailView = (EditText)findViewById(R.id.email_view);
		phoneView = (EditText)findViewById(R.id.phone_view);
		countryCodeSpinner = (Spinner)findViewById(R.id.phone_country_code_spinner);
		facebookButton = (Button) findViewById(R.id.facebook_button);
		facebookButton.setOnClickListener(this);
		privacyToggle = (ToggleButton)findViewById(R.id.privacy_view);
		
		sentMediaToggle = (ToggleButton)findViewById(R.id.sent_media_toggle);
		receivedMediaToggle = (ToggleButton)findViewById(R.id.received_media_toggle);
		hapticToggle = (ToggleButton)findViewById(R.id.haptic_toggle);
		
		bubbleReceivedView = (TextView)findViewById(R.id.bubble_received_view);
		bubbleSentView = (TextView)findViewById(R.id.bubble_sent_view);
		notificationToneView = (TextView)findViewById(R.id.notification_tone_selection);
		notificationPreviewView = (TextView)findViewById(R.id.notification_preview_selection);
		timeIntervalView = (TextView)findViewById(R.id.time_interval_selection);
		notificationSoundToggle = (ToggleButton)findViewById(R.id.notification_sound_toggle);
		vibrationToggle = (ToggleButton)findViewById(R.id.notification_vib_toggle);
		textSizeView = (TextView)findViewById(R.id.text_size_selection);
		wallpaperView = (TextView)findViewById(R.id.WallpaperTextView);
		
		ageSpinner = (Spinner) findViewById(R.id.age_spinner);
		genderSpinner = (Spinner) findViewById(R.id.gender_spinner);
		ethnicitySpinner = (Spinner) findViewById(R.id.ethnicity_spinner);
		educationSpinner = (Spinner) findViewById(R.id.education_spinner);
		maritalStatusSpinner = (Spinner) findViewById(R.id.marital_status_spinner);
		religionSpinner = (Spinner) findViewById(R.id.religion_spinner);

		headerView = new NavBarHolder(findViewById(R.id.Header));
		headerView.setNavClickListener(this);
		headerView.title.setText(R.string.title_settings);
		NavBarHolder.setTextOn(headerView.navLeft, getString(R.string.button_cancel));
		
		// Ensure validation and change handling
		DeviceInfo.setOnFocusChangeListeners(this, 
				new View[] { usernameView, emailView } );
		
		// Handle clicks.
		DeviceInfo.setOnClickListeners(this, 
				new View[] { bubbleReceivedView, findViewById(R.id.bubble_received_arrow) } );
		DeviceInfo.setOnClickListeners(this, 
				new View[] { bubbleSentView, findViewById(R.id.bubble_sent_arrow) } );
		DeviceInfo.setOnClickListeners(this, 
				new View[] { notificationToneView, 
				findViewById(R.id.notification_tone_label), findViewById(R.id.notification_tone_arrow) } );
		DeviceInfo.setOnClickListeners(this,
			new View[] { 
				findViewById(R.id.notification_preview_arrow), findViewById(R.id.notification_preview_label), 
				notificationPreviewView } );
		DeviceInfo.setOnClickListeners(this,
			new View[] { 
				findViewById(R.id.time_interval_arrow), findViewById(R.id.time_interval_label),
				timeIntervalView } );
		DeviceInfo.setOnClickListeners(this,
			new View[] { 
				findViewById(R.id.text_size_arrow), findViewById(R.id.text_size_label), 
				textSizeView, wallpaperView } );
		
		// With no stored user, the screen starts in add mode with a blank User and a welcome
		// notice. Otherwise it starts read-only, in view mode.
		User current = User.currentOrLoad();
		if (current == null) {		
			DialogUtils.showNeutralDialog(this, 
					getString( R.string.msg_welcome_title ) , 
					getString( R.string.msg_welcome ), 
					R.string.button_ok, 
					null );
			profile = new User();
			setMode(MODE_ADD);
		} else {
			profile = new User(current);
			setMode(MODE_VIEW);
		}
		usernameView.setText(profile.userName);
		emailView.setText(profile.email);
		phoneView.setText(profile.phone);
		privacyToggle.setChecked(profile.privateMode);
		// The Facebook id lives in the button's tag, where a null tag means unlinked. saveProfile
		// and hasAccountChanges both read the id back from that tag.
		if (profile.facebookId == null || profile.facebookId.equals("") ) {
			facebookButton.setText(R.string.link_profile);
		} else {
			facebookButton.setText(R.string.unlink_profile);
			facebookButton.setTag(profile.facebookId);
		}
		populateSpinner(ageSpinner, R.array.demographics_age_groups , profile.age );
		populateSpinner(genderSpinner, R.array.demographics_gender , profile.gender );
		populateSpinner(ethnicitySpinner, R.array.demographics_ethnicity , profile.ethnicity );
		populateSpinner(educationSpinner, R.array.demographics_education , profile.education );
		populateSpinner(maritalStatusSpinner, R.array.demographics_marital_status , profile.maritalStatus );
		populateSpinner(religionSpinner, R.array.demographics_religion , profile.religion );
		populateSpinner(countryCodeSpinner, R.array.CountryCallingCodes, profile.phoneCountry);
		notificationSoundToggle.setChecked(profile.notificationSoundEnabled);
		vibrationToggle.setChecked(profile.notificationVibEnabled);
		notificationToneView.setText(profile.getNotificationSoundTitle(this));
		// Stored indexes map straight onto the label arrays. The text size modifier is first
		// mapped to its index; for example, modifier 2 gives index 3.
		notificationPreviewView.setText(notificationPreviewOptions[profile.notificationDetailLevel]);
		timeIntervalView.setText(timeIntervalNames[profile.timeIntervalMode]);
		textSizeView.setText(textSizeNames[ indexOfTextSize(profile.textSizeModifier) ]);
		sentMediaToggle.setChecked(profile.saveSentMediaToRoll);
		receivedMediaToggle.setChecked(profile.saveReceivedMediaToRoll);
		hapticToggle.setChecked(profile.hapticFeedback);
		// When the stored value yields no color, the received bubble falls back to green and the
		// sent bubble to smoke.
		BalloonColor bubbleColor 
			= BalloonColorAdapter.getColorOrDefault(profile.bubbleColorReceived, 
				BalloonColorAdapter.greenColor);
		this.bubbleReceivedView.setBackgroundResource(bubbleColor.backgroundRes);
		bubbleColor 
			= BalloonColorAdapter.getColorOrDefault(profile.bubbleColorSent, 
				BalloonColorAdapter.smokeColor);
		bubbleSentView.setBackgroundResource(bubbleColor.backgroundRes);
		// The wallpaper Uri is held in the view's tag: onActivityResult replaces it, and
		// saveProfile and hasUnsavedChanges read it.
		this.wallpaperView.setTag(profile.wallpaper);
	}

	/**
	 * Fills a spinner from a string-array resource and selects the first entry whose text matches
	 * defaultValue, ignoring case. With a null value or no match, index 0 is selected; for
	 * example, "male" would select an entry labeled "Male".
	 */
	private void populateSpinner(Spinner spinner, int values_id, String defaultValue ) {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, 
				values_id,
				android.R.layout.simple_spinner_item );
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		int selection = 0;
		if ( defaultValue != null ) {
			for(int i=0; i < adapter.getCount(); i++) {
				if( defaultValue.equalsIgnoreCase(adapter.getItem(i).toString()) ) {
					selection = i;
					break;
				}
			}
		}
		spinner.setSelection( selection );
	}	

	/**
	 * Cancels any save still running before the activity is destroyed.
	 */
	@Override
	public void onDestroy() 
	{
		DeviceInfo.cancelTask(saveTask);
		super.onDestroy();
	}

	/**
	 * A new account can't simply be abandoned, so add mode asks first through
	 * DIALOG_CANCEL_REQUIRED. In the other modes, pending edits bring up the discard dialog. Only
	 * when there are none does the screen finish with RESULT_CANCELED.
	 */
	private void handleCancel() {
		if( mode == MODE_ADD ) {
			this.showDialog(DIALOG_CANCEL_REQUIRED);
		} else if ( hasUnsavedChanges() ) {
			DialogUtils.showDiscardDialog(this);
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/** Save profile changes: account, settings, and demographics. */
	final void saveProfile() 
	{
		// The save button is disabled first, so a second tap can't start another task while this
		// one runs.
		setSaveEnabled(false);
		// Copies profile, then overwrites each editable field from its view. Username and email
		// are trimmed, while the phone is taken as typed.
		User editted = new User(profile);
		editted.userName = usernameView.getText().toString().trim();
		editted.email = emailView.getText().toString().trim();
		editted.phone = phoneView.getText().toString();
		editted.phoneCountry = countryCodeSpinner.getSelectedItem().toString();
		editted.facebookId = (String)facebookButton.getTag();
		editted.privateMode = privacyToggle.isChecked();
		editted.notificationSoundEnabled = notificationSoundToggle.isChecked();
		editted.notificationVibEnabled = vibrationToggle.isChecked();
		editted.saveReceivedMediaToRoll = receivedMediaToggle.isChecked();
		editted.saveSentMediaToRoll = sentMediaToggle.isChecked();
		editted.hapticFeedback = hapticToggle.isChecked(); 
		editted.wallpaper = (Uri)wallpaperView.getTag();
		editted.age = ageSpinner.getSelectedItem().toString();
		editted.gender = genderSpinner.getSelectedItem().toString();
		editted.maritalStatus = maritalStatusSpinner.getSelectedItem().toString();
		editted.ethnicity = ethnicitySpinner.getSelectedItem().toString();
		editted.education = educationSpinner.getSelectedItem().toString();
		editted.religion = religionSpinner.getSelectedItem().toString();
		// hasAccountChanges is evaluated here, while mode is still edit or add, and passed along
		// with the untouched profile. The activity is held only weakly, so the task does not keep
		// it alive.
		saveTask = new SaveProfileTask(editted, profile, hasAccountChanges(), 
				new WeakReference<ProfileActivity>(this));
		saveTask.execute();
	}
	

	/** Switches from view to edit mode, or validates the fields and saves the changes.
	 * Invoked from {@link #onClick(View)} and {@link #onOptionsItemSelected(MenuItem)}. */
	private void handleSave() {
		// In view mode a tap only unlocks editing; nothing is validated or saved.
		if (mode == MODE_VIEW) {
			setMode(MODE_EDIT);
		} else if ( !hasUnsavedChanges() ) {
			Toast.makeText(this, R.string.msg_not_dirty, Toast.LENGTH_SHORT).show();			
		} else { //if (mode == MODE_EDIT || mode == MODE_ADD): save their data.
			// Only enabled fields are validated, so edit mode skips the disabled username. Each
			// field's error is cleared when its validator returns 0, or set to the returned
			// message resource otherwise.
			if (usernameView.isEnabled()) {
				int invalid = User.validateUsername( 
						usernameView.getText(), true );
				usernameView.setError( 
						(invalid==0 ? null : getString( invalid )) );					
			}
			if (emailView.isEnabled()) {
				int invalid = User.validateName( 
						emailView.getText(), true );
				emailView.setError( 
						(invalid==0 ? null : getString( invalid )) );
			}
			if (phoneView.isEnabled()) {
				int invalid = User.validatePhone(
						countryCodeSpinner.getSelectedItem().toString(), 
						phoneView.getText().toString() );
				phoneView.setError( 
						(invalid==0 ? null : getString( invalid )) );	
			}
	        // Validity is read back from the errors on the views, so any error still set on a
	        // field blocks the save.
	        boolean valid = (usernameView.getError() == null
	        		&& emailView.getError() == null
	        		&& phoneView.getError() == null);
	        // The checks run in order: field errors; then account changes while offline; then a
	        // first save (userId 0), which confirms username and email; then an email change,
	        // which needs confirmation. Only when none applies is the profile saved directly.
	        if (!valid) {
	        	Toast.makeText(this, R.string.errors_present, Toast.LENGTH_SHORT).show(); 
	        } else if ( hasAccountChanges() && !NetworkUtils.isConnected(this) ) {
	        	this.showDialog(DIALOG_NETWORK_UNAVAILABLE);
	        } else if (profile.userId == 0) {
	        	this.showDialog(DIALOG_CONFIRM_USERNAME_EMAIL);
	        } else if (isEmailChanged()) {
	        	this.showDialog(DIALOG_CONFIRM_EMAIL_CHANGE);
	        } else {
	        	saveProfile();
	        }
		}
	}

	/**
	 * These ids are passed to showDialog and built in onCreateDialog. The two confirmation dialogs
	 * are also filled in onPrepareDialog.
	 */
	final static int DIALOG_NETWORK_UNAVAILABLE = 5005;
	/** User has edited the email. */
	final static int DIALOG_CONFIRM_EMAIL_CHANGE = 5006;
	/** Profile has no user id yet; confirms username and email. */
	final static int DIALOG_CONFIRM_USERNAME_EMAIL = 5007;
	final static int DIALOG_CANCEL_REQUIRED = 5021;
	/**
	 * Each known id gets an AlertDialog, and unknown ids fall through to the framework. The
	 * platform keeps a managed dialog after it is first created, so text that changes between
	 * showings is set in onPrepareDialog instead.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch ( id ) {
			case DIALOG_CANCEL_REQUIRED:
				builder.setTitle( R.string.title_notice );
				builder.setMessage( R.string.msg_account_required );
				builder.setCancelable( true );
				builder.setPositiveButton( R.string.button_ok, 
						new ProfileCancelListener(this) );
				builder.setNegativeButton( R.string.button_cancel, null );
				dialog = builder.create();
				break;
			case DIALOG_NETWORK_UNAVAILABLE:
				builder.setTitle( R.string.title_notice );
				builder.setMessage( R.string.msg_network_unavailable );
				builder.setCancelable( false );
				builder.setPositiveButton( R.string.button_ok, null );
				dialog = builder.create();
				break;
			case DIALOG_CONFIRM_EMAIL_CHANGE:
				builder.setTitle( R.string.msg_confirmation_title );
				// Setting an empty message at build time makes the dialog create its message view,
				// which onPrepareDialog can then fill in.
				builder.setMessage( "" ); //For onPrepareDialog(int, Dialog).
				builder.setPositiveButton( R.string.button_ok, confirmListener );
				builder.setNegativeButton( R.string.button_cancel, null );
				dialog = builder.create();
				break;
			case DIALOG_CONFIRM_USERNAME_EMAIL:
				builder.setTitle( R.string.msg_confirmation_title );
				builder.setMessage( "" ); //For onPrepareDialog(int, Dialog).
				builder.setPositiveButton( R.string.button_ok, confirmListener );
				builder.setNegativeButton( R.string.button_cancel, null );
				dialog = builder.create();
				break;
			default:
		}
		if ( dialog == null ) {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Runs before each showing and formats the confirmation text with the field values current at
	 * that moment.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case DIALOG_CONFIRM_EMAIL_CHANGE:
			((AlertDialog)dialog).setMessage(
					String.format(getString(R.string.msg_confirm_email_change),
					emailView.getText().toString()));
			break;
		case DIALOG_CONFIRM_USERNAME_EMAIL:
			((AlertDialog)dialog).setMessage(
					String.format(getString(R.string.msg_confirm_username_email), 
					usernameView.getText().toString(), emailView.getText().toString()));
			break;
		}
	}

	/**
	 * MODE_ADD is 0, the default value of an int field; onCreate still sets the mode explicitly
	 * through setMode.
	 */
	final static int MODE_VIEW = 1;
	final static int MODE_EDIT = 2;
	final static int MODE_ADD = 0;
	/**
	 * Every click vibrates first. In view mode only the two nav buttons act; other rows, such as
	 * the bubble colors and text size, stay enabled but just show a hint.
	 */
	@Override
	public void onClick(View v) {
		App.vibrate();
		int id = v.getId();
		if ( mode == MODE_VIEW 
				&& id != R.id.ButtonNavLeft
				&& id != R.id.ButtonNavRight ) {
			Toast.makeText(this, "Click [Edit] to change.", Toast.LENGTH_LONG).show();
		} else switch (id) {
		case R.id.ButtonNavLeft: 
			handleCancel();
			break;
		case R.id.ButtonNavRight: 
			handleSave();
			break;
		case R.id.text_size_label:
		case R.id.text_size_selection:
		case R.id.text_size_arrow: {
			// Each choice dialog opens with the current value already checked, and its listener is
			// given this activity.
			new AlertDialog.Builder(this)
			.setSingleChoiceItems(textSizeNames, indexOfTextSize(profile.textSizeModifier), new ProfileTextSizeListener(this))
			.create()
			.show();
			break;
			}
		case R.id.time_interval_label:
		case R.id.time_interval_selection:
		case R.id.time_interval_arrow: {
			new AlertDialog.Builder(this)
			.setSingleChoiceItems(timeIntervalNames, profile.timeIntervalMode, new ProfileTimeIntervalListener(this))
			.create()
			.show();
			break;
			}
		case R.id.notification_preview_label:
		case R.id.notification_preview_selection:
		case R.id.notification_preview_arrow: {
			new AlertDialog.Builder(this)
			.setSingleChoiceItems(notificationPreviewOptions, profile.notificationDetailLevel, new ProfileNotificationPreviewListener(this))
			.create()
			.show();
			break;
			}
		case R.id.notification_tone_label:
		case R.id.notification_tone_selection:
		case R.id.notification_tone_arrow: {
			// The picker's Default entry points at the system default notification sound, and
			// Silent is left out. The current tone is preselected only if profile has one. The
			// picked tone comes back in onActivityResult under requestRingtonePicker.
			Uri default_uri = profile.getNotificationSoundUri();
			Uri gotchat_silent_uri = android.provider.Settings.System.DEFAULT_NOTIFICATION_URI;
			Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, gotchat_silent_uri);
			if (default_uri != null) {
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, default_uri);
			}
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_INCLUDE_DRM, true);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true); //show the "Default" item
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false); //omit: "Silent"
			startActivityForResult(intent, requestRingtonePicker);
			break;
			}
		case R.id.bubble_sent_view:
		case R.id.bubble_sent_arrow: {
			BalloonColorAdapter adapter = new BalloonColorAdapter(this);
			adapter.showColorDialog(new ProfileSentColorListener(this, adapter));
			break;
			}
		case R.id.bubble_received_view:
		case R.id.bubble_received_arrow: {
			BalloonColorAdapter adapter = new BalloonColorAdapter(this);
			adapter.showColorDialog(new ProfileReceivedColorListener(this, adapter));
			break;
			}
		case R.id.WallpaperTextView: {
			Intent intent = new Intent(getApplicationContext(), WallpaperSelectorActivity.class);
			startActivityForResult(intent, requestWallpaper);
			break;
		}
		// With no id in the tag, the link flow starts. With an id, the tag is cleared and the
		// button reverts to the link label, so the next save stores a null id.
		case R.id.facebook_button: {
			if (facebookButton.getTag() == null) {
				linkFacebook();
			} else {
				facebookButton.setTag(null);
				facebookButton.setText( R.string.link_profile );
			}
			break;
		}
		}
	}
	/**
	 * These request codes are matched against the results in onActivityResult.
	 */
	private static final int requestRingtonePicker = 333;
	private static final int requestWallpaper = 334;
	
	/**
	 * Returns true without adding items; onPrepareOptionsMenu builds the menu so that it can
	 * follow the mode.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		return true;
	}

	/** Validates the email or username field when it loses focus. */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Passes false as the second validator argument, where handleSave passes true. Any
		// exception is logged and ignored, so it does not escape the focus callback.
		if (!hasFocus && v.isEnabled()) try {
			int id = v.getId();
			if (id == R.id.email_view) {
				int invalid 
					= User.validateName( emailView.getText(), false );
				emailView.setError( (invalid==0 ? null : getString(invalid)) );
			} else if (id == R.id.username_view) {
				int invalid 
					= User.validateUsername( usernameView.getText(), false );
				String message = (invalid==0 ? null : getString(invalid));
				usernameView.setError( message );					
			}
		} catch ( Exception ex ) {
			DeviceInfo.logIgnored(this, ex);
		}
	}

	/**
	 * Menu items reuse the nav button ids, so the menu and the header buttons lead to the same
	 * handlers.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) {
		case R.id.ButtonNavLeft: 
			handleCancel();
			break;
		case R.id.ButtonNavRight:
			handleSave();
			break;
		}
		return true;
	}

	/**
	 * Rebuilt each time the menu opens: the right item reads Edit in view mode and Save otherwise,
	 * matching the header text that setMode sets.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		menu.clear();
		if (mode == MODE_VIEW) {
			menu.add(0, R.id.ButtonNavRight, 0, R.string.button_edit)
			.setIcon(android.R.drawable.ic_menu_edit);
		} else {
			menu.add(0, R.id.ButtonNavRight, 0, R.string.button_save)
			.setIcon(android.R.drawable.ic_menu_save);
		}
		menu.add(0, R.id.ButtonNavLeft, 0, R.string.button_cancel)
		.setIcon(android.R.drawable.ic_menu_revert);
		return true;
	}

	/** Updates the save/edit button and which views are editable for the given mode. */
	private void setMode(int m) {
		switch (m) {
		case MODE_ADD: {
			NavBarHolder.setTextOn(headerView.navRight, getString(R.string.button_save));
			DeviceInfo.setViewsEnabled(true, usernameView, emailView, phoneView, 
					countryCodeSpinner,
					facebookButton, 
					privacyToggle,
					this.notificationSoundToggle, this.vibrationToggle,
					this.sentMediaToggle, receivedMediaToggle, 
					hapticToggle);
			DeviceInfo.setViewsEnabled(true, ageSpinner, genderSpinner, 
					ethnicitySpinner, educationSpinner, maritalStatusSpinner, religionSpinner);
			break; }
		case MODE_VIEW: {
			NavBarHolder.setTextOn(headerView.navRight, getString(R.string.button_edit));
			DeviceInfo.setViewsEnabled(false, usernameView, emailView, phoneView, 
					countryCodeSpinner,
					facebookButton, 
					privacyToggle,
					this.notificationSoundToggle, this.vibrationToggle,
					this.sentMediaToggle, receivedMediaToggle, 
					hapticToggle);
			DeviceInfo.setViewsEnabled(false, ageSpinner, genderSpinner, 
					ethnicitySpinner, educationSpinner, maritalStatusSpinner, religionSpinner);
			break; 
		}
		// Edit mode enables everything except the username, which stays read-only once an account
		// exists.
		case MODE_EDIT: {
			NavBarHolder.setTextOn(headerView.navRight, getString(R.string.button_save));
			DeviceInfo.setViewsEnabled(true, emailView, phoneView, countryCodeSpinner,
					facebookButton, privacyToggle,
					this.notificationSoundToggle, this.vibrationToggle,
					this.sentMediaToggle, receivedMediaToggle, 
					hapticToggle);
			DeviceInfo.setViewsEnabled(true, ageSpinner, genderSpinner, 
					ethnicitySpinner, educationSpinner, maritalStatusSpinner, religionSpinner);
			DeviceInfo.setViewsEnabled(false, usernameView);
			break;
			}
		}
		// mode is updated only after the views have been changed.
		mode = m;
	}

	/**
	 * Finds the index of a text size modifier in textSizeValues, and an unknown value maps to
	 * index 1, the entry for modifier 0. For example, -1 gives 0, and 7 gives 1.
	 */
	static int indexOfTextSize(int textSize) {
		for(int i = 0; i < textSizeValues.length; i++) {
			if (textSizeValues[i] == textSize) return i;
		}
		return 1;
	}

	/**
	 * Add mode always counts as dirty, and view mode never does.
	 */
	private boolean hasUnsavedChanges() {
		boolean dirty = false;
		switch (mode) {
		case MODE_ADD:
			dirty = true;
			break;
		case MODE_EDIT:
			// !a == b is true when the stored flag differs from the toggle. For example, stored
			// true with the toggle off gives false == false, which marks the screen dirty.
			dirty |= !profile.saveReceivedMediaToRoll == receivedMediaToggle.isChecked();
			dirty |= !profile.saveSentMediaToRoll == sentMediaToggle.isChecked();
			dirty |= !profile.hapticFeedback == hapticToggle.isChecked();
			dirty |= !profile.notificationSoundEnabled == notificationSoundToggle.isChecked();
			dirty |= !profile.notificationVibEnabled == vibrationToggle.isChecked();
			// The wallpaper Uri is compared with the view's tag by reference.
			dirty |= profile.wallpaper != this.wallpaperView.getTag();
			dirty |= !(profile.age.equalsIgnoreCase(ageSpinner.getSelectedItem().toString())
				&& profile.gender.equalsIgnoreCase(genderSpinner.getSelectedItem().toString())
					&& profile.maritalStatus.equalsIgnoreCase(maritalStatusSpinner.getSelectedItem().toString())
					&& profile.ethnicity.equalsIgnoreCase(ethnicitySpinner.getSelectedItem().toString())
					&& profile.education.equalsIgnoreCase(educationSpinner.getSelectedItem().toString())
					&& profile.religion.equalsIgnoreCase(religionSpinner.getSelectedItem().toString()));
			// Settings changed on profile itself are caught here by comparing profile with the
			// stored user; the notification tone set in onActivityResult is one example. Account
			// fields are checked last.
			dirty |= !profile.equalsSettings(User.currentOrLoad());
			dirty |= hasAccountChanges();
			break;
		default:
		}
		return dirty;
	}

	/** Whether the account part of the profile is to be treated as changed. */
	private boolean hasAccountChanges() {
		boolean dirty = false;
		switch (mode) {
		case MODE_ADD: 
			dirty = true;
			break;
		case MODE_EDIT:
			dirty |= isEmailChanged();
			// The phone text is compared exactly, and the country code ignoring case.
			dirty |= !phoneView.getText().toString().equals(profile.phone);
			dirty |= privacyToggle.isChecked() != profile.privateMode
					|| !profile.phoneCountry.equalsIgnoreCase(countryCodeSpinner.getSelectedItem().toString());
			// Null-aware equality between the stored Facebook id and the button tag: both null
			// counts as equal, and exactly one null counts as changed. For example, a stored null
			// with a tag set after linking is dirty.
			String facebookId = profile.facebookId;
			String facebookIdTag = (String)facebookButton.getTag();
			dirty |= !((facebookId == null && facebookIdTag == null)
					? true : (facebookId != null) 
							? facebookId.equals(facebookIdTag)
							: facebookIdTag.equals(facebookId));
			break;
		}
		return dirty;
	}

	/**
	 * Compares the trimmed email field with the stored email, ignoring case. With no profile, it
	 * reports a change.
	 */
	private boolean isEmailChanged() {
		String email = this.emailView.getText().toString().trim();
		return profile == null || !profile.email.equalsIgnoreCase(email);
	}

	private void linkFacebook() {
		Context context = this.getApplicationContext();
		if (NetworkUtils.isConnected(context)) {
			// With a valid session, the fetch starts at once. Otherwise this activity is passed as
			// the callback, and onComplete calls back into this method.
			if (App.socialClient.isSessionValid()) {
				final MeFetchTask meTask
				= new MeFetchTask(new WeakReference<ProfileActivity>(this),
						App.socialClient);
				meTask.execute();
			} else {
				App.socialClient.authorize(this, this);
			}
		} else {
			Toast.makeText(this,"Network is not available", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded to App.socialClient before this activity checks its own request
		// codes.
		App.socialClient.authorizeCallback(requestCode, resultCode, data);
		// The picked tone is written straight into profile, where hasUnsavedChanges sees it
		// through equalsSettings. The wallpaper result goes into the view tag instead.
		if (resultCode == RESULT_OK && requestCode == requestRingtonePicker) {
			Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			profile.setNotificationSoundUri(uri);
			notificationToneView.setText(profile.getNotificationSoundTitle(this));
		}
		else if (resultCode == RESULT_OK && requestCode == requestWallpaper) {
			wallpaperView.setTag(data.getData());
		}
	}

	/**
	 * Social client errors are logged and shown as a long toast. Cancelling does nothing, so the
	 * button stays as it was.
	 */
	@Override
	public final void onServiceError(com.social.client.ServiceError error) {
		 Logger.warn("fb::onFacebookError [%s]", error);
		 Toast.makeText(this.getApplicationContext(), error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
	}
	
	@Override
	public final void onError(com.social.client.DialogError error) {
		Logger.warn("fb::onError [%s]", error);
		Toast.makeText(this.getApplicationContext(), error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
	}
	@Override
	public final void onCancel() {
	}
	
	/**
	 * After a successful authorization, linking is retried, this time with a valid session.
	 */
	@Override
	public final void onComplete(Bundle values) {
		linkFacebook();
	}

	/**
	 * Keeps the tag and the label consistent: a null id reverts to the link label.
	 */
	final void setFacebookId(String facebookId) {
		facebookButton.setTag(facebookId);
		facebookButton.setText(facebookId == null ? R.string.link_profile : R.string.unlink_profile);
	}

	/**
	 * Enables or disables the header save button; saveProfile turns it off before starting its
	 * task.
	 */
	final void setSaveEnabled(boolean enabled) {
		headerView.navRight.setEnabled(enabled);		
	}

	/**
	 * Sets the username and email errors, or clears them with null; handleSave reads these errors
	 * back.
	 */
	final void setFieldErrors(String nameError, String emailError) {
		usernameView.setError(nameError);
		emailView.setError(emailError);			
	}
}
