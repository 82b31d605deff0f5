/*
 * Lists the places friends can be looked up, supplied by FriendSourceAdapter. Tapping one starts
 * the Intent that its FriendSource builds, and the invite button opens ShareAppHelper's share
 * dialog. The left nav button cancels, and the right one is hidden.
 */
package com.belrevik.igotchat.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;

import com.belrevik.igotchat.R;
import com.belrevik.igotchat.friendfinder.FriendSource;
import com.belrevik.igotchat.friendfinder.FriendSourceAdapter;
import com.belrevik.igotchat.friendfinder.ShareAppHelper;
import com.belrevik.igotchat.view.NavBarHolder;

/**
 * Lets the user choose where to look for friends, or invite them.
 */
public class FriendFinderSourceActivity extends ListActivity implements OnClickListener, OnItemClickListener {
	private ListView listView;
	private NavBarHolder header;
	private Button inviteButton;
	private FriendSourceAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_friend_finder_source);
		header = new NavBarHolder(findViewById(R.id.Header));
		header.setNavClickListener(this);
		header.title.setText("Choose Source");
		NavBarHolder.setTextOn(header.navLeft, getString(R.string.button_cancel));
		// INVISIBLE rather than GONE, so the hidden button keeps its space in the header layout.
		header.navRight.setVisibility(View.INVISIBLE);
		listView = getListView();
		listView.setOnItemClickListener(this);
		listView.setBackgroundColor(Color.WHITE);
		inviteButton = (Button) findViewById(R.id.button_invite);
		inviteButton.setOnClickListener(this);
		adapter = new FriendSourceAdapter(this);
		setListAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		// Buttons are matched by view reference rather than by id. Only header.navLeft and
		// inviteButton get a response; any other view is ignored.
		if (v == header.navLeft) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (v == inviteButton) {
			ShareAppHelper.showShareDialog(this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FriendSource source = (FriendSource) adapter.getItem(position);
		// The intent is built with the application context, and this screen does not finish, so
		// going back from the started screen returns here.
		Intent intent = source.createIntent(getApplicationContext());
		startActivity(intent);
	}
}
