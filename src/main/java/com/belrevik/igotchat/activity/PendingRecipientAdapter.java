/*
 * Holds candidate contacts, each a FriendItem wrapping a ContactInfo, for a checkable list of
 * people to add. addItem merges repeats of the same name and type and keeps entries grouped by
 * type. flagDuplicates and flagExistingFriends then deselect items that clash with each other or
 * with known friends, and removeSelected takes out the items still checked. getView shows each
 * item as a type-and-name label over its display text, with an avatar.
 */
package com.belrevik.igotchat.activity;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belrevik.igotchat.R;
import com.belrevik.igotchat.core.App;
import com.belrevik.igotchat.database.FriendNameCache;
import com.belrevik.igotchat.view.RecipientListItemView;
import com.belrevik.util.ContactSorter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public final class PendingRecipientAdapter extends BaseAdapter {
	private Context		context	= null;
	private LinkedList	items	= new LinkedList();

	public PendingRecipientAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Every selected item sharing a name is deselected and colored red. Returns true if
	 * any were found.
	 */
	public final boolean flagDuplicates() {
		boolean dupesFound = false;
		HashMap expectedItems = new HashMap();

		Iterator iterator = items.iterator();
		for (;;) {
			if (!iterator.hasNext()) {
				return dupesFound;
			}

			FriendItem item = (FriendItem) iterator.next();
			if (item.selected) {
				if (!expectedItems.containsKey(item.name)) {
					expectedItems.put(item.name, item);
				} else {
					item.selected = false;
					item.color = Color.RED;
					dupesFound = true;

					// Storing null marks the name as already reported, so the first holder is
					// flagged only once. With three selected items named a, the first is stored,
					// the second flags itself and the first, and the third flags only itself.
					// Observers are not notified here.
					FriendItem dupeItem = (FriendItem) expectedItems.put(
							item.name, null);
					if (dupeItem != null) {
						dupeItem.selected = false;
						dupeItem.color = Color.RED;
					}
				}
			}
		}
	}

	public final boolean flagExistingFriends() {
		boolean existingFlag = false;
		Iterator iterator = items.iterator();
		while (iterator.hasNext()) {
			FriendItem item = (FriendItem) iterator.next();

			// A known name disables the row, which hides its checkbox in getView, and replaces its
			// detail text with a note.
			if (FriendNameCache.isKnownName(item.name)) {
				item.selected = false;
				item.enabled = false;
				item.friend.displayName = String.format(
						"(%s is already in your Friends List)",
						item.name);
				existingFlag = true;
			}
		}

		if (existingFlag) {
			notifyDataSetChanged();
		}

		return existingFlag;
	}

	/**
	 * Selected items are collected first and removed in a second pass, so items is not changed
	 * while it is being iterated; observers are not notified.
	 */
	public final LinkedList removeSelected() {
		LinkedList selectedList = new LinkedList();

		Iterator all = items.iterator();
		while (all.hasNext()) {
			FriendItem item = (FriendItem) all.next();
			if (item.selected) {
				selectedList.add(item);
			}
		}

		Iterator toRemove = selectedList.iterator();
		while (toRemove.hasNext()) {
			items.remove(toRemove.next());
		}

		return selectedList;
	}

	public final synchronized boolean addItem(FriendItem item) {
		Iterator iterator = items.iterator();
		while (iterator.hasNext()) {
			FriendItem existingItem = (FriendItem) iterator.next();

			// Only an entry with the same name, as ContactSorter compares it, and the same type
			// counts as a repeat. A repeat whose display text is already contained is ignored;
			// otherwise its text is appended on a new line. Both cases return false, so true means
			// a new row was added.
			if ((ContactSorter.compare(existingItem.name, item.name) != 0)
					| (!existingItem.friend.type.equals(item.friend.type))) {
				continue;
			}
			if ((existingItem.friend.displayName.contains(item.friend.displayName))) {
				return false;
			}
			// Same entry seen again: append its text to the existing one
			existingItem.friend.displayName += "\n" + item.friend.displayName;
			return false;
		}

		int insertIndex = -1;

		// The new item goes before the first item whose type ContactSorter ranks equal to or after
		// its own, or at the end if there is none. A list already ordered by type stays ordered,
		// and a new item is placed ahead of others of its type.
		for (int i = 0; (insertIndex < 0) && (i < items.size()); i++) {

			FriendItem _server = 
					(FriendItem) items.get(i);
			if (ContactSorter.compare(_server.friend.type, item.friend.type) >= 0) {
				insertIndex = i;
			}
		}

		if (insertIndex < 0) {
			items.add(item);
		} else {
			items.add(insertIndex, item);
		}

		return true;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int index) {
		return items.get(index);
	}

	public long getItemId(int index) {
		return ((FriendItem) items.get(index)).friend.id;
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {
		RecipientListItemView recipientView;
		// Any non-null recycled view is taken to be a RecipientListItemView.
		if (view != null) {

			recipientView = (RecipientListItemView) view;
		} else {
			recipientView = new RecipientListItemView(context, true);
		}

		FriendItem item = (FriendItem) items.get(index);
		ContactInfo friend = item.friend;
		if (item.enabled) {
			// The item is stored as the checkbox's tag so a checkbox listener can find the item
			// the box belongs to.
			recipientView.checkBox.setTag(item);
			recipientView.checkBox.setChecked(item.selected);
			recipientView.checkBox.setVisibility(View.VISIBLE);
		} else {
			recipientView.checkBox.setVisibility(View.GONE);
		}

		String nameLabel = String.format("%s (%s)",
				friend.type, item.name);
		recipientView.nameView.setText(nameLabel);
		recipientView.nameView.setTextColor(item.color);
		recipientView.nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
		recipientView.detailView.setLines(2);
		recipientView.detailView.setEllipsize(TextUtils.TruncateAt.END);
		recipientView.detailView.setText(friend.displayName);
		recipientView.itemId = friend.id;

		// Without a uri, the avatar shows the placeholder, so a recycled row drops the last image.
		if (friend.uri != null) {

			App.imageLoader.load(friend.uri, R.drawable.person48,
					recipientView.avatar);
		} else {
			recipientView.avatar.setImageResource(R.drawable.person48);
		}
		return recipientView;
	}

}
