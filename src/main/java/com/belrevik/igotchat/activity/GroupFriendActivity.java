/*
 * Member picker that receives the current members' user names in the "Usernames" extra and passes
 * them to a GroupFriendLoadTask. The resulting friends appear once showFriends builds the adapter.
 * Row taps toggle each checkbox and its Friend's selection together. Done returns the selected
 * user names under the same extra with RESULT_OK, and the left nav button returns RESULT_CANCELED.
 */
package com.belrevik.igotchat.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;

import com.belrevik.igotchat.R;
import com.belrevik.igotchat.friendfinder.RecipientListAdapter;
import com.belrevik.igotchat.message.Friend;
import com.belrevik.igotchat.message.Selectable;
import com.belrevik.igotchat.view.NavBarHolder;
import com.belrevik.igotchat.view.RecipientListItemView;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

public class GroupFriendActivity extends ListActivity implements OnClickListener, OnItemClickListener {
	NavBarHolder header;
	private ListView listView;
	private RecipientListAdapter adapter;
	private Button doneButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_group_friend);
		header = new NavBarHolder(findViewById(R.id.Header));
		header.setNavClickListener(this);
		header.title.setText(R.string.title_group_friends);
		NavBarHolder.setTextOn(header.navLeft, getString(R.string.button_cancel));
		header.navRight.setVisibility(View.GONE);
		doneButton = (Button) findViewById(R.id.done_button);
		doneButton.setOnClickListener(this);

		String[] userNames = getIntent().getStringArrayExtra("Usernames");

		// load friends in the background; they are shown by showFriends.
		new GroupFriendLoadTask(new WeakReference<GroupFriendActivity>(this)).execute(userNames);
	}

	/**
	 * The adapter is created and the list wired only once the friends arrive, so every method that
	 * reads adapter depends on this having run.
	 */
	public final void showFriends(LinkedList<Friend> list) {
		adapter = new RecipientListAdapter(this);
		adapter.setItems(list);
		listView = getListView();
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The checkbox and the Friend's selected flag change together, so onClick can read the
		// choice from the data rather than from the views.
		RecipientListItemView v = (RecipientListItemView) view;
		Selectable vo = (Selectable) adapter.getItem(position);
		v.checkBox.toggle();
		vo.setSelected(v.checkBox.isChecked());
	}

	@Override
	public void onClick(View v) {
		if (v == header.navLeft) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (v == doneButton && adapter != null) {
			// Until showFriends has run there is nothing to pick, so the tap is ignored.
			LinkedList<String> selected = new LinkedList<String>();
			LinkedList<Friend> list = adapter.getItems();

			// The returned names follow the adapter's list order, and only friends whose selected
			// flag is set are included.
			for (Iterator iterator = list.iterator(); iterator.hasNext();) {
				Friend fromFriend = (Friend) iterator.next();

				if (fromFriend.isSelected()) {
					selected.add(fromFriend.userName);
				}
			}

			// add to an intent and set result to OK
			String[] names = new String[selected.size()];
			selected.toArray(names);
			Intent intent = new Intent();
			intent.putExtra("Usernames", names);
			// The names go back under the same "Usernames" key that carried the input.
			setResult(RESULT_OK, intent);

			finish();
		}
	}
}
