/*
 * Backs an expandable list with three fixed sections, Searches, Friends and Groups, whose rows
 * come from three separate list adapters. Each child query goes through getChildAdapter by section
 * position, so counts, items, ids and row views all come from the matching adapter. Friends and
 * groups arrive through setFriends and setGroups, while the search section's adapter starts empty.
 * collectSelectedNames gathers the user names picked in all three sections into one sorted list.
 */
package com.belrevik.igotchat.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.belrevik.android.ListAdapterBase;
import com.belrevik.android.util.DisplayUtils;
import com.belrevik.igotchat.message.Friend;
import com.belrevik.igotchat.message.Group;
import com.belrevik.igotchat.message.Recipient;
import com.belrevik.util.ContactSorter;

import java.util.Iterator;
import java.util.LinkedList;

public final class ContactsExpandableAdapter extends
		BaseExpandableListAdapter implements Filterable {

	/**
	 * Titles are indexed by section position and must stay in the same order as the cases in
	 * getChildAdapter: 0 is searches, 1 friends, 2 groups.
	 */
	private static String[] groupTitles = { "Searches", "Friends", "Groups" };
	private final Context context;

	final SelectableRecipientListAdapter friendAdapter;
	final GroupRecipientListAdapter groupAdapter;
	final RecipientListAdapter recipientAdapter;
	LinkedList friendList;
	LinkedList groupList;

	public ContactsExpandableAdapter(Context context) {
		this.context = context;
		friendAdapter = new SelectableRecipientListAdapter(context);
		groupAdapter = new GroupRecipientListAdapter(context);
		recipientAdapter = new RecipientListAdapter(context);
	}

	/**
	 * Builds the send list in three passes. First come all members of each dirty group, then each
	 * selected friend, then each selected search recipient; the last two passes skip names already
	 * present, and the result is sorted by ContactSorter. Example: a dirty group with alice and
	 * bob, plus selected friends bob and carol, gives alice, bob, carol, with bob added once by
	 * the group.
	 */
	public final LinkedList collectSelectedNames() {
		LinkedList names = new LinkedList();

		LinkedList groups = groupAdapter.getItems();
		Iterator iterator = groups.iterator();
		while (iterator.hasNext()) {
			Group group = (Group) iterator.next();
			if (group.isDirty()) {

				Iterator friends = group.friends.iterator();
				while (friends.hasNext()) {
					names.add(((Friend) friends.next()).userName);
				}
			}
		}

		LinkedList friends = friendAdapter.getItems();
		iterator = friends.iterator();
		while (iterator.hasNext()) {
			Friend friend = (Friend) iterator.next();
			if (friend.isSelected() && !names.contains(friend.userName)) {
				names.add(friend.userName);
			}
		}

		LinkedList recipients = recipientAdapter.getItems();
		iterator = recipients.iterator();
		while (iterator.hasNext()) {
			Recipient recipient = (Recipient) iterator.next();
			if (recipient.isSelected() && !names.contains(recipient.getName())) {
				names.add(recipient.getName());
			}
		}

		ContactSorter.sort(names);
		return names;
	}

	@Override
	public final int getChildType(int groupPosition, int childPosition) {
		return 0;
	}

	/**
	 * With one child view type for all sections, the list may pass a row built by one section's
	 * adapter as convertView to another's getView; RecipientListAdapter checks the view's class
	 * before reusing it.
	 */
	@Override
	public final int getChildTypeCount() {
		return 1;
	}

	@Override
	public final int getGroupCount() {
		return groupTitles.length;
	}

	@Override
	public final int getChildrenCount(int groupPosition) {
		return getChildAdapter(groupPosition).getCount();
	}

	@Override
	public final Object getGroup(int groupPosition) {
		return groupTitles[groupPosition];
	}

	@Override
	public final Object getChild(int groupPosition, int childPosition) {
		return getChildAdapter(groupPosition).getItem(childPosition);
	}

	@Override
	public final long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public final long getChildId(int groupPosition, int childPosition) {
		return getChildAdapter(groupPosition).getItemId(childPosition);
	}

	/**
	 * Ids are not stable: the search section uses row positions as ids.
	 */
	@Override
	public final boolean hasStableIds() {
		return false;
	}

	/**
	 * A reused TextView is restyled in full on each call, so no setting from a previous row
	 * carries over; a view of any other type is replaced.
	 */
	@Override
	public final View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		TextView v;
		if ((convertView != null) && (convertView instanceof TextView)) {

			v = (TextView) convertView;
		} else {
			v = new TextView(this.context);
		}

		v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, DisplayUtils.dp32));
		v.setTextColor(Color.BLACK);
		v.setBackgroundColor(Color.WHITE);
		v.setGravity(Gravity.LEFT| Gravity.CENTER_VERTICAL);
		v.setPadding(DisplayUtils.dp(36), 0, 0, 0);
		v.setTypeface(Typeface.DEFAULT_BOLD);
		v.setText(groupTitles[groupPosition]);
		return v;
	}

	/**
	 * Row creation is left to the section's adapter; only the minimum height is forced here, so
	 * each child row is at least dp57 tall whichever adapter built it.
	 */
	@Override
	public final View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view = getChildAdapter(groupPosition).getView(childPosition,
				convertView, parent);
		view.setMinimumHeight(DisplayUtils.dp57);
		return view;
	}

	@Override
	public final boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Keeps a reference to the list and passes it to the friend adapter; setGroups does the same
	 * for the group adapter.
	 */
	public final void setFriends(LinkedList friendsList) {
		this.friendList = friendsList;
		friendAdapter.setItems(friendsList);
	}

	public final void setGroups(LinkedList groupList) {
		this.groupList = groupList;
		groupAdapter.setItems(groupList);
	}

	/**
	 * A new ListFilter bound to this adapter is created on every call.
	 */
	@Override
	public final Filter getFilter() {
		return new ListFilter(this);
	}

	/**
	 * Positions other than 0, 1 and 2 fall through the switch and return null; getGroupCount keeps
	 * positions within that range.
	 */
	private ListAdapterBase getChildAdapter(int groupPosition) {

		ListAdapterBase base = null;
		switch (groupPosition) {
		case 0:
			base = recipientAdapter;
			break;
		case 1:
			base = friendAdapter;
			break;
		case 2:
			base = groupAdapter;
		}
		return base;
	}
}
