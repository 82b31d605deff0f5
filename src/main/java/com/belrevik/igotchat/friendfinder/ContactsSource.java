/*
 * Friend source entry for contact matching. Its intent opens FriendFinderActivity with the extra
 * source set to contacts, so both sources lead to one activity.
 */
package com.belrevik.igotchat.friendfinder;

import android.content.Context;
import android.content.Intent;

import com.belrevik.igotchat.R;

public final class ContactsSource extends FriendSource {

    public ContactsSource() {
        super(
                "Contacts",
                "Locate iGotChat users matching your contacts information.", 
                R.drawable.contacts);
    }

    @Override
    public final Intent createIntent(Context context) {
        return super.createIntent(context).putExtra("source", "contacts");
    }
}
