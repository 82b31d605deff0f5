/*
 * Runs a chat screen that shows one message thread and lets the user write, address and send a new
 * message to it. onCreate builds the views, chooses a stored or new thread from the launch intent,
 * and fills the draft from any shared text, image or contact card. The draft, the thread and the
 * recipient bar are shared state: setConversation replaces the draft and the bar's contents, the
 * attachment pickers fill the draft through onActivityResult, and sendMessage stores the draft and
 * then reloads the thread. The loader task, the location listener, the ad view and the notifier
 * handler follow the lifecycle callbacks and are released in onDestroy.
 */
package com.belrevik.igotchat.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.android.IconItem;
import com.belrevik.android.IconPickerAdapter;
import com.belrevik.android.LocationUtils;
import com.belrevik.android.Logger;
import com.belrevik.android.MarketUtils;
import com.belrevik.android.contacts.ContactSources;
import com.belrevik.android.vcard.VCard;
import com.belrevik.igotchat.R;
import com.belrevik.igotchat.core.AdHelper;
import com.belrevik.igotchat.core.App;
import com.belrevik.igotchat.core.IntentFactory;
import com.belrevik.igotchat.friendfinder.MessageListAdapter;
import com.belrevik.igotchat.message.Attachment;
import com.belrevik.igotchat.message.ChatMessage;
import com.belrevik.igotchat.message.DataAccessException;
import com.belrevik.igotchat.message.IconAttachment;
import com.belrevik.igotchat.message.ImageAttachment;
import com.belrevik.igotchat.message.LocationAttachment;
import com.belrevik.igotchat.message.MessageThread;
import com.belrevik.igotchat.message.Recipient;
import com.belrevik.igotchat.message.User;
import com.belrevik.igotchat.message.VCardAttachment;
import com.belrevik.igotchat.database.ThreadUris;
import com.belrevik.igotchat.service.MessageSender;
import com.belrevik.igotchat.view.MessageActionListener;
import com.belrevik.igotchat.view.NavBarHolder;
import com.belrevik.igotchat.view.RecipientBarListener;
import com.belrevik.igotchat.view.RecipientBarView;
import com.belrevik.igotchat.view.WallpaperFrameLayout;
import com.mobclix.android.sdk.MobclixAdView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Locale;

import org.json.JSONObject;

public class MessagingActivity extends ListActivity implements DialogInterface.OnClickListener, View.OnClickListener, MessageActionListener, RecipientBarListener
{
	
	/**
	 * Labels and icons for the attachment picker. onClick(DialogInterface, int) receives the index
	 * chosen in this list, so entries 0 to 3 must keep this order.
	 */
	private static final IconItem[] attachmentOptions 
		= new IconItem[5];
	static {
		// This runs when the class loads, so App.instance must already be set by then, because the
		// labels are read through its context.
		final Context appContext = App.instance.getApplicationContext();
		attachmentOptions[0] = new IconItem(appContext.getString(R.string.attachment_name_icon), R.drawable.menu_chat);
		attachmentOptions[1] = new IconItem(appContext.getString(R.string.attachment_name_photo_gallary), android.R.drawable.ic_menu_gallery);
		attachmentOptions[2] = new IconItem(appContext.getString(R.string.attachment_name_capture_photo), android.R.drawable.ic_menu_camera);
		attachmentOptions[3] = new IconItem(appContext.getString(R.string.attachment_name_mylocation), android.R.drawable.ic_menu_compass);
		attachmentOptions[4] = new IconItem(appContext.getString(R.string.attachment_name_contact), R.drawable.menu_send_contact);
	}

	/**
	 * Used for location searches. onPause stops a running search and onDestroy releases the
	 * listener.
	 */
	GpsLocationListener locationListener;
	NavBarHolder headerBar;
	MessageListAdapter threadAdapter;
	
	ProgressDialog progressDialog = null;
	/**
	 * Temporary file that the camera intent writes to. It is set just before the capture activity
	 * starts and read back by onActivityResult under request code 2.
	 */
	File photoFile = null;
	private MessageLoadTask loadTask;
	/**
	 * Registered with App.notifier in onCreate and removed in onDestroy, so it only receives
	 * notices while the activity exists.
	 */
	private MessagingHandler conversationObserver
		= new MessagingHandler(this);
	private MobclixAdView adView = null;
	private WallpaperFrameLayout wallpaperLayout = null;
	
	ListView listView;
	/**
	 * The unsent message for the current thread. setConversation rebuilds it from the thread's
	 * summary, the pickers attach content to it, and sendMessage fills in its text and stores it.
	 */
	ChatMessage draft;
	MessageThread conversation;
	RecipientBarView recipientBar;
	
	private TextView messageBody;
	private Button sendButton;
	/**
	 * The recipient whose context menu was opened last. It is read by onContextItemSelected and by
	 * the friend result under request code 69.
	 */
	private Recipient selectedRecipient;
	
	ImageButton pickContentButton;
	
	
	/* Lifecycle callbacks */

    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Without a current user there is no bubble colour and no sender name, so the activity
		// cancels. finish() does not return early, which is why the rest of the setup sits in the
		// else branch.
		final User contact = User.currentOrLoad();
		if (contact == null)
		{
			/*
			 * The user hasn't set up contact info yet
			 */
			setResult(RESULT_CANCELED);
			finish();
		}
		else
		{			
			locationListener = new GpsLocationListener(this, this);
			setContentView(R.layout.activity_new_messaging);

			headerBar = new NavBarHolder(findViewById(R.id.Header));
			headerBar.setNavClickListener(this);
			headerBar.title.setText("New Message");			
			
			NavBarHolder.setTextOn(this.headerBar.navLeft, getString(R.string.button_cancel));

			this.recipientBar = (RecipientBarView)findViewById(R.id.recipient_bar);
			this.recipientBar.setListener(this);
			
			this.sendButton = (Button)findViewById(R.id.ButtonSend);
			this.sendButton.setOnClickListener(this);			
			
			this.pickContentButton = (ImageButton)findViewById(R.id.ButtonPickContent);
			this.pickContentButton.setOnClickListener(this);
			this.pickContentButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			this.pickContentButton.setPadding(5, 5, 5, 5);			
			this.wallpaperLayout = (WallpaperFrameLayout)findViewById(R.id.ThreadFrame);
			
			this.messageBody = (TextView) findViewById(R.id.TextMessageBody);
			
			/*
			 * Initialize the adapter, which will return views corresponding to the
			 * ChatMessage items in the ListView.
			 */
			threadAdapter = new MessageListAdapter(this, contact.bubbleColorReceived, contact.bubbleColorSent, this);
			listView = getListView();
			listView.setDividerHeight(0);
			// Stacking from the bottom keeps the newest messages beside the input bar, as in a
			// chat log.
			listView.setStackFromBottom(true);
			listView.setRecyclerListener(threadAdapter);
			setListAdapter(threadAdapter);
			
			// The handler is registered before any thread loads, so change notices raised during
			// the load are not missed.
			App.notifier.addHandler(conversationObserver);
			this.adView = AdHelper.initAd(this);
			refreshWallpaper();
						
			// Now that the view is ready, try to load the passed MessageThread
			try {
				// Any exception not handled below, for example a launch intent with no action so
				// that getAction() is null, reaches the outer catch, which reports it and closes
				// the screen with RESULT_CANCELED.
				final Intent intent = this.getIntent();
				
				// Try to load the thread from URI
				// Or create a new thread
				// and start loading the data.
				try {
					final Uri uri = intent.getData();
					// Missing intent data throws NullPointerException, and a non-numeric or absent
					// last segment throws NumberFormatException. Both fall back to a new, unsaved
					// thread.
					// Only a thread uri names a thread; any other uri (a contact card) starts a new one.
					if (!uri.toString().startsWith(ThreadUris.contentUri.toString())) throw new NumberFormatException();
					final Long id = Long.parseLong(uri.getLastPathSegment());
					this.setConversation(App.getStore().getThread(id));
				}	catch (final NullPointerException e) {
					this.setConversation(new MessageThread()); 
				} catch (final NumberFormatException e) {
					this.setConversation(new MessageThread());
				}
				
				/*
				 * Handle any sent intents (e.g. sent by another application - like camera)
				 */
				if (intent.getAction().equals(Intent.ACTION_SEND))
				{
					final String mimeType = intent.getType();
					final String[] recipients = intent.getStringArrayExtra("to");
					
					if (recipients != null)
						this.addRecipients(recipients);
					
					if (mimeType == null)
						;
					else if (mimeType.equalsIgnoreCase("text/plain"))
						this.messageBody.setText(intent.getStringExtra(Intent.EXTRA_TEXT));
					else if (mimeType.startsWith("image/"))
					{
						try {
							// If the image cannot be read, only this attachment is dropped. The
							// thread and any shared text stay, and the user sees a toast.
							this.setAttachment(new ImageAttachment(this, (Uri) intent.getExtras().get(Intent.EXTRA_STREAM), intent.getType(), this.draft.getThumbFile()));
						} catch(Exception e) {
							Logger.error(e);
							Toast.makeText(this, "Unable to attach file.", Toast.LENGTH_LONG).show();
							App.reportError(e, intent);
						}
					}
					else if (mimeType.equals("text/x-vcard"))
					{
						// loadVCard has already shown its own toast when the card is missing, so a
						// null result is skipped here without a further message.
						final VCardAttachment attachment = this.loadVCard(intent.getData());
						
						if (attachment != null)
							this.setAttachment(attachment);
					}
				}
			} catch (Exception e) {
				Toast.makeText(this, R.string.error_unexpected, Toast.LENGTH_SHORT).show();
				App.reportError(e, this.getIntent());
				this.setResult(RESULT_CANCELED);
				this.finish();
			}
		}
	}
    
    /**
     * Applies the current user's wallpaper only when one is set. Otherwise the layout keeps its
     * existing background.
     */
    private void refreshWallpaper()
    {
		final User up = User.currentOrLoad();
		
		if ((up != null) && (up.wallpaper != null))
			wallpaperLayout.setWallpaperUri(up.wallpaper);    	
    }
    
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
		// The activity handles the configuration change itself, so the list is redrawn and the
		// wallpaper reapplied for the new size.
		listView.invalidate();
		this.refreshWallpaper();
        super.onConfigurationChanged(newConfig);
    }

	@Override
	public void onStart()	{
		super.onStart();
		this.adView = AdHelper.refreshAd(this, this.adView);
	}
	
	@Override
	public void onResume()	{
		super.onResume();
		
		this.adView = AdHelper.refreshAd(this, this.adView);
		
		if (this.threadAdapter != null)
		{
			this.threadAdapter.setPaused(false);
			// The adapter was paused in onPause. Invalidating it here makes the list rebuild every
			// row instead of reusing views drawn while paused.
			this.threadAdapter.notifyDataSetInvalidated();
		}
	}

	@Override
	public void onPause()	{
		super.onPause();
		
		if (this.threadAdapter != null)
			this.threadAdapter.setPaused(true);
		
		AdHelper.pauseAd(this.adView);
		
		// A location search is stopped whenever the screen loses the foreground, so it does not
		// keep running in the background.
		if (this.locationListener.isSearching())
			this.locationListener.stopSearch(true);
	}
	
	@Override
	public void onStop()	{
		super.onStop();
		AdHelper.destroyAd(adView);
	}

	@Override
	public void onDestroy()	{
		// The handler is removed first, so no change notice reaches an activity that is being torn
		// down.
		App.notifier.removeHandler(conversationObserver);
		
        if (this.loadTask != null)
            this.loadTask.cancel(true);
        
        if (this.locationListener != null)
            this.locationListener.release();
        
        if (this.threadAdapter != null)
            this.threadAdapter.releaseViews();
        
        if (this.wallpaperLayout != null)
            this.wallpaperLayout.getBackground().setCallback(null);
        
		// Tells anything watching thread uris to reload, since this screen may have saved messages
		// or threads.
		App.notifyChanged(ThreadUris.contentUri);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled or failed results are ignored, and the draft stays as it was.
		if (resultCode == RESULT_OK)
			switch (requestCode)
			{
			
			// Request code 69 comes from the "Add to Friends" menu item. The chosen recipient and
			// the bar are refreshed so they show the new friend state.
			case 69:
				this.selectedRecipient.refresh();
				this.recipientBar.refresh();
				break;
			
			case 1:
			case 2:
			case 4:
			case 0:
				Attachment attachment = null;
				
				try {
					final Attachment picked;
					switch (requestCode)	{
					case 0:
						// The icon picker returns its choice as JSON in the "PokeIconJSON" extra.
						// The icon's message, formatted with the current user name, is placed
						// above the typed text.
						final JSONObject o = new JSONObject(data.getStringExtra("PokeIconJSON"));
						picked = new IconAttachment(o);
						this.insertText(((IconAttachment)picked).formatMessage(User.requireCurrent().userName));
						attachment = picked;
						break;
					case 1:
						picked = new ImageAttachment(this, data.getData(), data.getType(), this.draft.getThumbFile());
						attachment = picked;
						break;
						
					case 2:
						// For a camera capture the result intent carries nothing useful. The photo
						// is read from photoFile, which onClick(DialogInterface, int) set before
						// launching the camera.
						picked = new ImageAttachment(this.photoFile, "image/jpg", this.draft);
						attachment = picked;
						break;
						
					case 4:
						picked = this.loadVCard(data.getData());
						attachment = picked;
						break;
					}
					
					if (attachment != null)
						this.setAttachment(attachment);
				} catch (IOException e) {
					Logger.warnException(e);
					Toast.makeText(this, R.string.error_unexpected_filesystem, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					Logger.error(e);
					Toast.makeText(this, R.string.error_unexpected, Toast.LENGTH_SHORT).show();
					App.reportError(e, requestCode);
				}
				
				break;
			// Request code 70 comes from the recipient picker, which returns the chosen numbers in
			// the "users" extra.
			case 70:
				final String[] phones = data.getStringArrayExtra("users");
				this.addRecipients(phones);
				break;
			}
	}
	
	
	/* Main functionality */
	
	
	/**
	 * Adds the given recipients to the recipient bar.
	 */
	private void addRecipients(final String[] recipients)
	{
		// New recipients are appended to the bar's current list. An entry already in the list, as
		// judged by Recipient.equals through contains, is not added a second time.
		final LinkedList<Recipient> recipientList = this.recipientBar.getRecipients();
		
		for (final String number : recipients)
		{
			final Recipient target = new Recipient(number);
			// Recipients added this way start as unchecked and are not marked as verified yet.
			target.setVerification(Recipient.VERIFICATION_NOT_CHECKED);
			
			if (!recipientList.contains(target))
				recipientList.add(target);
		}
		
		this.recipientBar.setRecipients(recipientList);
		this.recipientBar.refresh();
	}
	
	
	/**
	 * Replaces whatever the draft had attached. The tag is cleared because a location pick stores
	 * its uri there, and the button then shows the new attachment's image or icon.
	 */
	private void setAttachment(final Attachment attach)
	{
		this.draft.setAttachment(attach);
		this.pickContentButton.setTag(null);
		App.imageLoader.loadSized(attach.getUri(), 0, attach.getIconRes(), this.pickContentButton);
	}
	
	
	/**
	 * Returns null when the card cannot be read, after telling the user. On success the contact's
	 * FN name goes into the body, so "Ann Lee" gives "Ann Lee's Contact" above any typed text.
	 */
	private VCardAttachment loadVCard(final Uri uri)
	{
		final VCardAttachment attachment;
		final VCard vcard = ContactSources.getInstance().readVCard(uri);
		
		if (vcard == null)
		{
			Toast.makeText(this, "VCard not available for contact", Toast.LENGTH_LONG).show();
			attachment = null;
		}
		else
		{
			attachment = new VCardAttachment(uri, vcard);
			this.insertText(String.format("%s's Contact", vcard.getPropertyValue("FN")));
		}
		
		return attachment;
	}
	
	
	/* Callback to manipulate the thread list */

	@Override
	public final void onAttachmentClicked(final ChatMessage message)
	{
		// Messages without an attachment, or whose attachment gives no intent, ignore the click.
		final Attachment attach = message.getAttachment();
		
		if (attach != null)
		{
			final Intent intent = attach.toIntent();
			if (intent != null)
				this.startActivity(intent);
		}
	}

	/**
	 * Context menu callback
	 */
	@Override
	public final boolean onMessageLongClicked(final ChatMessage message)
	{
		/*
		 * Show dialog to allow user to select an option
		 */
		final AlertDialog.Builder menuBuilder = new AlertDialog.Builder(this);
		menuBuilder.setCancelable(true);
		// MessageMenuListener receives the chosen item index: 0 for copy and 1 for forward, in
		// this array order.
		menuBuilder.setItems(new CharSequence[] {"Copy message", "Forward message"}, new MessageMenuListener(this, message));
		menuBuilder.create().show();
		// Returning true consumes the long click, so no other long-click handling runs for the
		// message.
		return true;
	}
	
	
	/* Click handlers and menus */
	@Override
	public void onClick(final DialogInterface dialog, final int attachmentType)
    {
    	Intent intent;
    	// The picker is dismissed first so that it is not left open behind the activity that
    	// starts next.
    	dialog.dismiss();
    	
    	switch (attachmentType)
    	{
    	
    	case 0:
    		intent = IntentFactory.createIconSelectorIntent();
    	    // The icon picker is started with request code 0, which onActivityResult turns into an
    	    // IconAttachment.
    	    startActivityForResult(intent, 0);
			break;
			
    	case 1:
			intent = MarketUtils.createGalleryIntent();
			startActivityForResult(intent, attachmentType);
			break;
			
		case 2:
			try {
				// The temporary file must exist before the camera starts, since its path is handed
				// to the capture intent and kept for onActivityResult.
				this.photoFile = App.createTempFile("image/jpeg");
				intent = MarketUtils.createCaptureIntent(photoFile);
				startActivityForResult(intent, attachmentType);
			} catch (final IOException e) {
				Toast.makeText(this, R.string.error_unexpected_filesystem, Toast.LENGTH_SHORT).show();
			}
			break;
			
		case 3:
			if (!LocationUtils.isGpsEnabled(this))
				Toast.makeText(this, R.string.error_gps_unavailable, Toast.LENGTH_SHORT).show();
			else
			{
				final Uri uri;
				// Only the last fix already known to the GPS provider is used. No new fix is
				// requested, so when none is known nothing is attached and no message is shown.
				final Location location = LocationUtils.getLocationManager(this).getLastKnownLocation(LocationManager.GPS_PROVIDER);
				
				if (location == null)
					uri = null;
				else
					uri = Uri.parse(String.format(Locale.US, "geo:%f,%f", location.getLatitude(), location.getLongitude()));
				if (uri != null)
				{
					final Drawable drawable = this.getResources().getDrawable(android.R.drawable.ic_menu_mylocation);
					this.pickContentButton.setImageDrawable(drawable);
					// The location goes on the draft; its uri also stays on the button's tag,
					// which setAttachment and sendMessage both clear.
					this.draft.setAttachment(new LocationAttachment(location));
					this.pickContentButton.setTag(uri);
					Toast.makeText(this, uri.toString(), Toast.LENGTH_SHORT).show();
				}
			}
			break;
    	}
    }
	
	@Override
	public void onClick(final View view)
	{
		// Every click vibrates, including clicks on views that match none of the branches below.
		App.vibrate();
		
		if (view.getId() == R.id.ButtonSend)
			this.sendMessage();
		else
			if (view == this.headerBar.navLeft)
	    		this.finish();
	    	else if (view == this.headerBar.navRight)
	    		this.setRecipientBarVisible(!(this.recipientBar.getVisibility() == View.VISIBLE));
	    	else if (view.getId() == R.id.ButtonPickContent)
	    	{
				// The picker lists attachmentOptions, and the listener passes the chosen index on
				// to onClick(DialogInterface, int).
				final IconPickerAdapter picker = new IconPickerAdapter(this, attachmentOptions);
				picker.setTitleAndIcon();
				picker.show(new AttachmentOptionsListener(this));
	    	}
	}
	
	@Override
	public final void onChipClicked(final Recipient target)
	{
		// A null target opens the recipient picker. A click on an existing recipient does nothing
		// here.
		if (target == null)
		{
			/*
			 * Launch an activity to choose a new recipient
			 */
			final Intent intent = IntentFactory.createRecipientIntent();
	    	final LinkedList<Recipient> recipientList = this.recipientBar.getRecipients();
	    	final String[] phones = new String[recipientList.size()];
	    	
	    	for (int i=0; i<recipientList.size(); i++)
	    		phones[i] = recipientList.get(i).getName();
	    	
			intent.putExtra("users", phones);
			this.startActivityForResult(intent, 70);
		}
	}
	
	/**
	 * Handle a long click on a recipient view.
	 */
	@Override
	public final void onChipLongClicked(final View recipientView)
	{
		if (RecipientBarView.recipientOf(recipientView) == null)
		{
			final Intent intent = IntentFactory.createRecipientIntent();
			this.startActivityForResult(intent, 70);
		}
		else
		{
			// The context menu is registered only for the moment it opens, so a normal long press
			// on this view does not open it again later.
			this.registerForContextMenu(recipientView);
			this.openContextMenu(recipientView);
			this.unregisterForContextMenu(recipientView);
		}
	}
	
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo)
	{
		// The menu is rebuilt each time, and the recipient is stored so that the selected item and
		// any friend result act on the same recipient.
		menu.clear();
		this.selectedRecipient = RecipientBarView.recipientOf(v);
		
		if (this.selectedRecipient != null)
		{
			menu.setHeaderView(v);
			// "Add to Friends" is enabled only for a recipient of type TYPE_RECIPIENT whose
			// verification is above VERIFICATION_INVALID.
			final boolean isVerifiedUser = (this.selectedRecipient.getKind() == Recipient.TYPE_RECIPIENT)
				&& (this.selectedRecipient.getVerification() > Recipient.VERIFICATION_INVALID);
			
			final boolean userRemovable = this.selectedRecipient.isRemovable();
			
			menu.setHeaderTitle(this.selectedRecipient.getDisplayName());
			
			// Item ids 2 and 3 are the ones matched in onContextItemSelected.
			final MenuItem addUserItem = menu.add(0, 2, 0, "Add to Friends");
			final MenuItem removeItem = menu.add(0, 3, 0, "Remove");
			addUserItem.setEnabled(isVerifiedUser);
			removeItem.setEnabled(userRemovable);
		}
	}
	
	@Override
	public boolean onContextItemSelected(final MenuItem item)
	{
		switch (item.getItemId())
		{
		case 2:
			final Intent intent = IntentFactory.createFriendIntentForUser(this.selectedRecipient.getDisplayName());
			startActivityForResult(intent, 69);
			break;
		case 3:
			this.recipientBar.removeRecipient(selectedRecipient);
			this.recipientBar.refresh();
			break;
		}
		
		// Returning true marks every item as handled, including ids matched by neither case.
		return true;
	}
	
	@Override
	public final void onMessageClicked(final ChatMessage message)
	{
		final Uri uri = Uri.withAppendedPath(ChatMessage.messageUri, message.uuid.toString());
		this.startActivity(new Intent(Intent.ACTION_VIEW, uri, this.getApplicationContext(), MessageDetailActivity.class));
	}
    
    
    /* Messaging */

    /**
     * Initiates sending of the drafted message.
     * @return True if the message was stored for sending, False if there was nothing valid to send.
     */
    private boolean sendMessage()
    {
    	// Becomes true only after the draft has been stored and sending has started. Every refusal
    	// returns false.
    	boolean canBubbleUp = false;
    	
    	try {
    		// The send button is disabled during the attempt so a second tap cannot store the
    		// draft twice. The finally block turns it back on, even when the method throws.
    		this.sendButton.setEnabled(false);
    	
	    	/*
	    	 * Hide the soft keyboard since the user has sent the message.
	    	 */
			final InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
			final View currentFocus = this.getCurrentFocus();
	
			if ((imm != null) && (currentFocus != null))
				imm.hideSoftInputFromWindow(currentFocus.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
	
			boolean allOk;
			
			if (this.conversation.isSystem())
			{
				allOk = false;
				final String text = "Can't reply to this conversation";
				Toast.makeText(this, text, Toast.LENGTH_LONG).show();
			}	else {
			
				/*
				 * Use the recipients displayed in the recipients bar and apply
				 * them to our MessageThread
				 */
				final LinkedList<Recipient> recipients = this.recipientBar.getRecipients();
				// The bar's list is applied to the thread before the check, so hasRecipients
				// judges exactly what the user sees. Invalid entries can leave it false even when
				// the list is not empty.
				this.conversation.setRecipients(recipients);
	
				if (!this.conversation.hasRecipients())
				{
					allOk = false;
					
					// The message depends on the list size: entries that are all invalid give "no
					// valid recipients", and an empty bar gives "Please add recipients".
					final String text = (recipients.size() > 0) ? "There are no valid recipients" : "Please add recipients";
					Toast.makeText(this, text, Toast.LENGTH_LONG).show();
				}	else {
				
					/*
					 * Grab the text and ensure the message isn't blank - unless the user has attached
					 * a file we don't have to send anything.
					 */
					final String text = this.messageBody.getText().toString().trim();
					
					// A blank body is accepted only when something is attached. Text that is all
					// spaces counts as blank because it was trimmed.
					if ((this.draft.getAttachment() == null) && (text.length() == 0))
					{
						allOk = false;
						Toast.makeText(this, "Nothing to send", Toast.LENGTH_LONG).show();
					}	else {
						this.draft.setText(text);
						allOk = true;
					}
				}
			}
			
			if (allOk)
			{
				/*
				 * Reuse an existing stored thread with the same recipients
				 */
				if (this.conversation.id == null)
				{
					final MessageThread newThread
						= App.getStore().findThread(this.conversation.getRecipientsCopy().getKey());
					
					if (newThread != null)
						this.conversation = newThread;
				}
				
				App.getStore().saveMessage(this.draft, this.conversation);
					
				/*
				 * Send the message
				 */
				canBubbleUp = true;
				// The message was stored before this call, so the sender can pick it up from the
				// store as pending.
				MessageSender.getInstance().sendPending(this.getClass().getSimpleName());
				
				// Reloading the thread shows the new message and starts a fresh draft, so the sent
				// draft is not reused.
				this.setConversation(this.conversation);
				this.setRecipientBarVisible(false);
				this.messageBody.setText("");
				this.pickContentButton.setTag(null);
				this.pickContentButton.setImageDrawable(this.getResources().getDrawable(R.drawable.paperclip));
			}
		} catch (final DataAccessException e) {
			Toast.makeText(this, R.string.error_unexpected, Toast.LENGTH_SHORT).show();
			Logger.error(e);
			// After the toast the storage failure is thrown again, unchecked, and the finally
			// block still re-enables the send button.
			throw new RuntimeException(e);
		} finally {
			this.sendButton.setEnabled(true);
		}
		
		return canBubbleUp;
    }
    
    
    /* View Helpers */
    
    private void setConversation(final MessageThread newThread)
    {
    	this.conversation = newThread;
    	
    	// A system thread cannot be answered, so its input bar and the recipient toggle are
    	// hidden. Nothing here shows them again for a later thread.
    	this.headerBar.title.setText(this.conversation.getLabel());
		final boolean enableEdit = !this.conversation.isSystem();
		
		if (!enableEdit)	{
			this.findViewById(R.id.MessageBar).setVisibility(View.GONE);
			this.headerBar.navRight.setVisibility(View.GONE);
		}
		
    	// The bar gets a copy of the thread's recipients. Edits in the bar only reach the thread
    	// when sendMessage applies them.
    	this.recipientBar.setRecipients(this.conversation.getRecipientsCopy());
		this.recipientBar.refresh();
		
		if (this.conversation.id != null)
		{
			/*
			 * Make sure only one load task runs at a time.
			 */
			if ((this.loadTask != null)	&& (this.loadTask.getStatus() == AsyncTask.Status.RUNNING))
				this.loadTask.cancel(true);
			else if (((this.loadTask != null) && (this.loadTask.getStatus() == AsyncTask.Status.PENDING))
					|| this.isFinishing())
			{
				draft = conversation.toSummary();
				this.setRecipientBarVisible(conversation.id == null);
				return;				
			}

	    	/*
			 * Start a thread to load all the message data.
			 */
	    	this.loadTask = new MessageLoadTask(new WeakReference<MessagingActivity>(this));
	    	this.loadTask.execute(this.conversation);
		}
		
		this.draft = conversation.toSummary();
		// The recipient bar is shown only for an unsaved thread (no id), where the user still has
		// to choose who to write to.
		this.setRecipientBarVisible(conversation.id == null);
    }
    
    private void insertText(final String text)
    {
    	// The new text is placed above what is already typed. For "Ann Lee's Contact" with body
    	// "hi" the result is "- Ann Lee's Contact -\nhi", and the cursor then moves to the end.
    	final String format = String.format("- %s -\n%s", text, this.messageBody.getText().toString());
    	this.messageBody.setText(format);
    	Selection.setSelection((Editable) this.messageBody.getText(), this.messageBody.length());
    }
    
    private void setRecipientBarVisible(final boolean visible)
    {
		this.recipientBar.setVisibility(visible ? View.VISIBLE : View.GONE);
		// Bringing the bar to the front keeps it drawn over its sibling views when shown. The
		// arrow points up while the bar is open and down while it is closed.
		this.recipientBar.bringToFront();
		NavBarHolder.setImageOn(this.headerBar.navRight, visible 
			? android.R.drawable.arrow_up_float : android.R.drawable.arrow_down_float);
    }
}
