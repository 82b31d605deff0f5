/*
 * Filters a ContactsExpandableAdapter on shallow copies of its friend and group lists taken at
 * construction. performFiltering narrows the copies to names found by the name caches for the
 * lowercased constraint. publishResults hands the copies to the friend and group adapters and
 * invalidates the owner. Because entries are only ever removed from the copies, each call narrows
 * what earlier calls left. The returned FilterResults stays unfilled, since publishResults reads
 * the lists directly.
 */
package com.belrevik.igotchat.activity;

import android.widget.Filter;

import com.belrevik.igotchat.database.FriendNameCache;
import com.belrevik.igotchat.message.Friend;
import com.belrevik.igotchat.message.Group;

import java.util.Iterator;
import java.util.LinkedList;

public final class ListFilter extends Filter {

    private final ContactsExpandableAdapter owner;
    private final LinkedList friendItems;
    private final LinkedList groupItems;

    ListFilter(ContactsExpandableAdapter owner) {
        this(owner, (byte)0);
    }

    private ListFilter(ContactsExpandableAdapter owner, byte v) {

        this.owner = owner;

        // A null list yields an empty copy. The clone copies the list but shares its Friend and
        // Group objects with the owner.
        if (owner.friendList != null) {
            friendItems = (LinkedList<Friend>)owner.friendList.clone();
        } else {
            friendItems = new LinkedList();
        }

        if (owner.groupList != null) {
            groupItems = (LinkedList<Group>)owner.groupList.clone();
        } else {
            groupItems = new LinkedList();
        }
    }

    private void filterFriends(String prefix) {

        // A null result from the cache empties the friend list. Otherwise only friends whose
        // userName is among the hits are kept, and removal goes through the iterator so the walk
        // stays valid.
        LinkedList searchHits = FriendNameCache.findNames(prefix);
        if (searchHits == null) {
            friendItems.removeAll(friendItems);
        } else {
            Friend f;
            Iterator iterator = friendItems.iterator();
            while (iterator.hasNext()) {
                f = (Friend)iterator.next();
                if (!searchHits.contains(f.userName)) {
                    iterator.remove();
                }
            }
        }
    }

    private void filterGroups(String prefix) {

        // Same rule as for friends, matching on the group name.
        LinkedList searchHits = Group.getNamesMatching(prefix);
        if (searchHits == null) {
            groupItems.removeAll(groupItems);
        } else {
            Group g;
            Iterator iterator = groupItems.iterator();
            while (iterator.hasNext()) {
                g = (Group)iterator.next();
                if (!searchHits.contains(g.name)) {
                    iterator.remove();
                }
            }
        }
    }

    @Override
    protected final FilterResults performFiltering(CharSequence constraint) {

        FilterResults results = new FilterResults();

        String filter;
        if (constraint == null) {
            filter = null;
        } else {
            filter = constraint.toString().toLowerCase();
        }

        // A null or empty constraint leaves both lists as they are.
        if (filter != null && filter.length() > 0) {
            filterFriends(filter);
            filterGroups(filter);
        }

        return results;
    }

    @Override
    protected final void publishResults(CharSequence constraint, FilterResults results) {

        // TODO: Does this do the right thing, is this sufficient?
        // Have we totally ignored FilterResults?
        owner.friendAdapter.setItems(friendItems);
        owner.groupAdapter.setItems(groupItems);
        owner.notifyDataSetInvalidated();
    }
}
