/*
 * Tests the friend editor reached from the Friends tab: adding a friend the server knows, saving
 * while the server is unreachable, friendly-name clashes, reusing a freed friendly name, and
 * refusing an unknown user name. Each test sets up server accounts with Peer and local records
 * with FriendDao or Group, signs up alice and opens FriendActivity through the list's right nav
 * button. It then presses the editor's right nav button and checks field errors, toasts, FriendDao
 * and FriendNameCache.
 */
package com.belrevik.igotchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import com.belrevik.igotchat.activity.FriendActivity;
import com.belrevik.igotchat.activity.FriendsListActivity;
import com.belrevik.igotchat.activity.MainActivity;
import com.belrevik.igotchat.database.FriendDao;
import com.belrevik.igotchat.database.FriendNameCache;
import com.belrevik.igotchat.message.Friend;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** Adding, checking and deleting friends from the Friends tab. */
public class FriendsTest extends AppTest {
    @Test
    public void aFriendTheServerKnowsIsAddedInItsSpellingAndDeleted() {
        // bob is registered in lower case, while the editor is given "BOB". Finding "bob" later
        // shows that the server's spelling is what gets saved.
        new Peer(server, "bob");
        MainActivity main = signUp("alice");
        FriendsListActivity list = (FriendsListActivity) tab(main, 1);
        clickNav(list, R.id.ButtonNavRight);
        FriendActivity friend = next(list);
        type(friend, R.id.UserName, "BOB");
        type(friend, R.id.FriendlyName, "Bobby");
        friend.findViewById(R.id.ButtonLinkContact).performClick();
        // -1 is Activity.RESULT_OK. The data URI has the form of a picked contact's lookup URI,
        // with key bob-key and id 7.
        returnResult(friend, -1, new android.content.Intent().setData(android.net.Uri.parse("content://com.android.contacts/contacts/lookup/bob-key/7")));
        assertTrue("a linked contact can be shown", friend.findViewById(R.id.ButtonShowContact).isEnabled());
        clickNav(friend, R.id.ButtonNavRight);
        // The save completes asynchronously, so the editor finishing is the sign that it is done.
        Host.waitFor("the friend saved", () -> friend.isFinishing());
        backToMain();
        Host.waitFor("the list", () -> list.getListView().getCount() == 1);
        assertNotNull(FriendDao.findIdByUserName("bob"));
        assertTrue("a long press is taken, so no click follows it",
                list.onItemLongClick(list.getListView(), null, 0, list.getListView().getAdapter().getItemId(0)));
        // The dialog is cancelled, so bob must still be listed for the deletion below.
        clickDialog(DialogInterface.BUTTON_NEGATIVE);

        // Menu item 2 followed by confirmation deletes the friend, which empties the list and
        // removes bob from FriendDao.
        shadowOf(list).clickMenuItem(2);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Host.waitFor("the empty list", () -> list.getListView().getCount() == 0);
        assertNull(FriendDao.findIdByUserName("bob"));
    }

    @Test
    public void anUnreachableServerStillSavesTheFriendUnconfirmed() {
        MainActivity main = signUp("alice");
        // In maintenance mode the app cannot reach the server; waitForMaintenance holds the test
        // until the switch is in effect.
        server.setMaintMode(true);
        waitForMaintenance();
        FriendsListActivity list = (FriendsListActivity) tab(main, 1);
        clickNav(list, R.id.ButtonNavRight);
        FriendActivity friend = next(list);
        type(friend, R.id.UserName, "carol");
        clickNav(friend, R.id.ButtonNavRight);
        Host.waitFor("the friend saved", () -> friend.isFinishing());
        // The expected text is exact, including the two spaces after the full stop.
        assertEquals("carol Saved.  Unable to confirm User exists.", ShadowToast.getTextOfLatestToast());
        assertNotNull(FriendDao.findIdByUserName("carol"));
    }

    @Test
    public void friendlyNamesMustNotClashWithFriendsGroupsOrTheUser() {
        addFriend("bob");
        MainActivity main = signUp("alice");
        // A saved group named "team" claims that name for the friendly-name check.
        com.belrevik.igotchat.message.Group team = new com.belrevik.igotchat.message.Group();
        team.name = "team";
        team.friends = new java.util.LinkedList();
        team.save();
        FriendsListActivity list = (FriendsListActivity) tab(main, 1);
        clickNav(list, R.id.ButtonNavRight);
        FriendActivity friend = next(list);
        type(friend, R.id.UserName, "carol");
        TextView friendly = (TextView) friend.findViewById(R.id.FriendlyName);
        // Each name must be refused: "Team" matches the group and "BOB" the friend, both
        // regardless of case; "alice" is the signed-in user and "carol" is the user name being
        // added.
        for (String taken : new String[] {"Team", "BOB", "alice", "carol"}) {
            friendly.setText(taken);
            clickNav(friend, R.id.ButtonNavRight);
            assertNotNull(taken, friendly.getError());
        }
        // "Caro" is only a prefix of a taken name and is accepted, so the comparison is on whole
        // names.
        friendly.setText("Caro");
        clickNav(friend, R.id.ButtonNavRight);
        assertNull(friendly.getError());
    }

    @Test
    public void aFriendlyNameFreedByAnEditCanBeGivenAgain() {
        new Peer(server, "bob");
        new Peer(server, "carol");
        Friend bob = new Friend();
        bob.userName = "bob";
        bob.friendlyName = "Daisy";
        // bob is stored locally as "Daisy" before sign-up; the edit below renames him and frees
        // that name.
        FriendDao.saveFriend(bob);
        MainActivity main = signUp("alice");
        FriendsListActivity list = (FriendsListActivity) tab(main, 1);
        Host.waitFor("the friend", () -> list.getListView().getCount() == 1);
        list.getListView().performItemClick(null, 0, list.getListView().getAdapter().getItemId(0));
        FriendActivity edit = next(list);
        clickNav(edit, R.id.ButtonNavRight);
        type(edit, R.id.FriendlyName, "Petal");
        clickNav(edit, R.id.ButtonNavRight);
        Host.waitFor("the edit saved", () -> edit.isFinishing());
        backToMain();

        clickNav(list, R.id.ButtonNavRight);
        FriendActivity carol = next(list);
        type(carol, R.id.UserName, "carol");
        // "Daisy" is free after the rename to "Petal", so carol can take it, and the cache then
        // resolves it to carol.
        type(carol, R.id.FriendlyName, "Daisy");
        clickNav(carol, R.id.ButtonNavRight);
        assertNull(((TextView) carol.findViewById(R.id.FriendlyName)).getError());
        Host.waitFor("the friend saved", () -> carol.isFinishing());
        assertEquals("carol", FriendNameCache.toUserName("Daisy"));
    }

    @Test
    public void aNameTheServerDoesNotKnowIsRefused() {
        MainActivity main = signUp("alice");
        FriendsListActivity list = (FriendsListActivity) tab(main, 1);
        clickNav(list, R.id.ButtonNavRight);
        FriendActivity friend = next(list);
        // No account named "nobody" exists on the server, so the save is refused: the field shows
        // an error, the editor stays open and nothing is stored.
        type(friend, R.id.UserName, "nobody");
        clickNav(friend, R.id.ButtonNavRight);
        TextView name = (TextView) friend.findViewById(R.id.UserName);
        Host.waitFor("the field error", () -> name.getError() != null);
        assertFalse(friend.isFinishing());
        assertNull(FriendDao.findIdByUserName("nobody"));
    }
}
