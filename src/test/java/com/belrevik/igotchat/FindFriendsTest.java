/*
 * Tests finding friends from two sources: a fake contacts provider supplies address-book rows, and
 * peers registered on the chat server stand in for other users of the app. Each test registers the
 * provider and grants the contacts permission where needed, creates the peers, and opens the
 * finder through the Friends tab with openFinder. It then runs the main looper with Host.waitFor
 * until the finder's list or FriendDao shows the expected result.
 */
package com.belrevik.igotchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;

import com.belrevik.igotchat.activity.FriendFinderActivity;
import com.belrevik.igotchat.activity.FriendFinderSourceActivity;
import com.belrevik.igotchat.activity.FriendsListActivity;
import com.belrevik.igotchat.activity.MainActivity;
import com.belrevik.igotchat.database.FriendDao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Finding friends among the phone's contacts and through the social sign-in. */
public class FindFriendsTest extends AppTest {
    /** The phone's contacts: one person with one e-mail address. */
    public static final class Contacts extends FakeProvider {
        /**
         * Each row holds a contact id, an e-mail address and a display name. The field is static
         * and mutable, so a test can replace it before registering the provider; the first test
         * uses this single row.
         */
        static String[][] rows = {{"7", "Bob@Mail.example", "Bob Smith"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only a query whose first selection argument is the e-mail item type gets rows. Any
            // other query, including one with null arguments, gets an empty cursor with the
            // requested columns.
            if (args != null && ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(args[0])) {
                for (String[] row : rows) {
                    // Values are placed by position: the id as a long, a lookup key built from the
                    // id ("7" gives "7-key"), the e-mail, the name and the item type.
                    // MatrixCursor.addRow throws IllegalArgumentException unless the projection
                    // has exactly five columns.
                    cursor.addRow(new Object[] {Long.valueOf(row[0]), row[0] + "-key", row[1], row[2], args[0]});
                }
            }
            return cursor;
        }

    }

    @Test
    public void contactsWhoUseTheAppAreOfferedAndAdded() {
        // Registering under ContactsContract.AUTHORITY sends the app's contacts queries to the
        // Contacts fake.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(Host.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        new Peer(server, "bob");
        FriendFinderActivity finder = openFinder(signUp("alice"), 0);
        Host.waitFor("the match", () -> finder.getListAdapter().getCount() == 1);
        // Menu item -1 and then -2; the wait below passes only once bob is stored as a friend.
        shadowOf(finder).clickMenuItem(-1);
        shadowOf(finder).clickMenuItem(-2);
        Host.waitFor("the new friend", () -> FriendDao.findIdByUserName("bob") != null);
    }

    @Test
    public void theUserAndFriendsAlreadyKnownAreNotOffered() {
        // The user's own address, a friend added before sign-up, and carol under two contact ids
        // with the same address.
        Contacts.rows = new String[][] {{"1", "alice@mail.example", "Me"}, {"7", "bob@mail.example", "Bob"},
                {"8", "carol@mail.example", "Carol"}, {"9", "carol@mail.example", "Carol at work"}};
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(Host.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        new Peer(server, "bob");
        new Peer(server, "carol");
        addFriend("bob");
        FriendFinderActivity finder = openFinder(signUp("alice"), 0);
        Host.waitFor("the search", () -> finder.getListAdapter().getCount() > 0);
        // waitFor returns at the first non-empty list, so extra time is run before the count is
        // checked.
        Host.idleFor(500);
        assertEquals(2, finder.getListAdapter().getCount());  // carol, once per contact
        shadowOf(finder).clickMenuItem(-1);
        shadowOf(finder).clickMenuItem(-2);
        // With both carol rows involved, the add is refused with a warning and nothing is stored.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Duplicate Users Selected"));
        ListView list = finder.getListView();
        // After the first row is clicked, the same add succeeds and carol is stored.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(finder).clickMenuItem(-2);
        Host.waitFor("carol added", () -> FriendDao.findIdByUserName("carol") != null);
    }

    @Test
    public void theSocialSignInLinksTheUsersId() {
        FriendFinderActivity finder = openFinder(signUp("alice"), 1);
        Peer bob = new Peer(server, "bob");
        // The server lookup is repeated on each poll until the facebookID 100001 returns alice's
        // account, which shows the sign-in linked that id to her.
        Host.waitFor("the link", () -> bob.post("User2/FindFriendsMatching", "userID", bob.id,
                "attribName", "facebookID", "values[0]", "100001").contains("alice"));
        assertEquals(0, finder.getListAdapter().getCount());
    }

    private FriendFinderActivity openFinder(MainActivity main, int source) {
        // The Friends tab is at index 1, and its left nav button opens the list of sources.
        FriendsListActivity list = (FriendsListActivity) tab(main, 1);
        clickNav(list, R.id.ButtonNavLeft);
        FriendFinderSourceActivity sources = next(list);
        // No row view is passed; the position and the id are both the source index (0 for
        // contacts, 1 for the social sign-in).
        sources.getListView().performItemClick(null, source, source);
        FriendFinderActivity finder = next(sources);
        assertNotNull(finder);
        return finder;
    }
}
