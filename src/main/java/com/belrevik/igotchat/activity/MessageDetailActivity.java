/*
 * Shows one message's sender, status and per-recipient history; the message is identified by a
 * UUID taken from the last path segment of the intent's data URI. MessageDetailLoadTask is started
 * on every resume and holds the activity only through a weak reference. showMessage fills the
 * views from a MessageDetail. MessageDetailHandler is added to App.notifier in onCreate and
 * removed in onDestroy, so it stays attached for the activity's whole lifetime.
 */
package com.belrevik.igotchat.activity;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevik.igotchat.R;
import com.belrevik.igotchat.core.App;
import com.belrevik.igotchat.view.NavBarHolder;

import java.lang.ref.WeakReference;
import java.util.UUID;

public class MessageDetailActivity extends ListActivity implements View.OnClickListener {
	private NavBarHolder header;
	private ListView listView;
	private TextView senderName;
	private TextView sentText;
	private TextView emptyText;
	private ImageView senderImage;
	private ContactListAdapter adapter;
	UUID messageId;
	private MessageDetailHandler observer = new MessageDetailHandler(this);
	
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_message_detail);
		
		header = new NavBarHolder(findViewById(R.id.Header));
		header.setNavClickListener(this);
		header.title.setText(R.string.title_message_detail);
		NavBarHolder.setTextOn(header.navLeft, getString(R.string.button_cancel));
		header.navRight.setVisibility(View.INVISIBLE);
		
		senderName = (TextView) findViewById(R.id.SenderName);
		sentText = (TextView) findViewById(R.id.Sent);
		senderImage = (ImageView) findViewById(R.id.SenderImageView);
        // Prepare the list view
	    emptyText = (TextView) findViewById(android.R.id.empty);
		listView = getListView();
		// UUID.fromString throws IllegalArgumentException when the last segment is not a UUID, so
		// the URI must end in one.
		messageId = UUID.fromString(this.getIntent().getData().getLastPathSegment());
		App.notifier.addHandler(observer);
	}
	
	@Override protected void onResume() {
	    super.onResume();
		loadMessage();
	}
	
	@Override
	public void onDestroy() {
		App.notifier.removeHandler(observer);
		super.onDestroy();
	}
	
	public void onClick(View v) {
		finish();
	}
	
	final void loadMessage() {
		// The progress indicator shown here is hidden again at the end of showMessage.
		header.setProgressVisible(true);
		(new MessageDetailLoadTask(messageId, new WeakReference<MessageDetailActivity>(this)))
			.execute();
	}

	public final void showMessage(final MessageDetail detail) {
		RecipientData recipient = detail.sender;
		// With no sender, the name and photo are hidden but keep their space (INVISIBLE, not
		// GONE).
		senderName.setVisibility(recipient == null ? View.INVISIBLE : View.VISIBLE);
		senderImage.setVisibility(recipient == null ? View.INVISIBLE : View.VISIBLE);
        // Falls back to the status info when the detail has no status text.
        sentText.setText(detail.statusText == null ? detail.statusInfo : detail.statusText);
		if (recipient != null) {
			App.imageLoader.load(recipient.photoUri, R.drawable.person48, senderImage);
			// The friendly name is preferred over the user name when it has non-blank content.
			if (recipient.friendlyName != null && recipient.friendlyName.trim().length() > 0) {
				senderName.setText(recipient.friendlyName);
			} else {
				senderName.setText(recipient.name);
			}
		} 
		// statusInfo also becomes the empty-list text, which is shown when the history has no
		// entries.
		if (detail.statusInfo != null) {
		    emptyText.setText(detail.statusInfo);
		}
	    // The adapter is created only on the first load; later loads only replace its items.
	    if (adapter == null) {
	    	adapter = new ContactListAdapter(this);
			listView.setAdapter(adapter);
			setListAdapter(adapter);
	    }
	    adapter.setItems(detail.history);
	    // Invalidating makes the list rebuild from the new history rather than keep its old rows.
	    adapter.notifyDataSetInvalidated();
		
		header.setProgressVisible(false);
	}
}
