/*
 * Tests groups from the Groups tab: creating a group by picking friends in GroupFriendActivity,
 * listing and deleting it, and the name rules in Group.validateName. The first test holds back the
 * picker's background load to show that Done does nothing until the friends are loaded, then
 * releases the load and completes the pick. It returns the picker's result to the group editor and
 * reads the saved group back by id.
 */
package com.belrevik.igotchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.ListView;

import com.belrevik.igotchat.activity.GroupActivity;
import com.belrevik.igotchat.activity.GroupFriendActivity;
import com.belrevik.igotchat.activity.GroupListActivity;
import com.belrevik.igotchat.activity.MainActivity;
import com.belrevik.igotchat.message.Friend;
import com.belrevik.igotchat.message.Group;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Groups made of friends, from the Groups tab. */
public class GroupsTest extends AppTest {
    @Test
    public void aGroupIsMadeOfPickedFriendsListedAndDeleted() {
        MainActivity main = signUp("alice");
        addFriend("bob");
        GroupListActivity list = (GroupListActivity) tab(main, 2);
        clickNav(list, R.id.ButtonNavRight);
        GroupActivity group = next(list);
        type(group, R.id.GroupName, "team");
        group.findViewById(R.id.ButtonAddRemove).performClick();
        java.util.List<Runnable> held = new java.util.ArrayList<Runnable>();
        // Every AsyncTask started from now on is collected in held instead of run, so the picker's
        // friend list cannot load yet.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        GroupFriendActivity picker = next(group);
        picker.findViewById(R.id.done_button).performClick();  // before the friends are loaded
        assertFalse(picker.isFinishing());
        // reset restores the normal executor, and the collected tasks then run by hand, which
        // loads the friends.
        ShadowPausedAsyncTask.reset();
        held.forEach(Runnable::run);
        Host.waitFor("the friends", () -> picker.getListView().getCount() == 1);
        ListView friends = picker.getListView();
        friends.performItemClick(friends.getAdapter().getView(0, null, friends), 0, 0);
        picker.findViewById(R.id.done_button).performClick();
        // The picker's result is handed to the group editor as an activity result.
        returnResult(group, picker);
        clickNav(group, R.id.ButtonNavRight);
        assertEquals(true, group.isFinishing());
        backToMain();
        Host.waitFor("the group listed", () -> list.getListView().getCount() == 1);
        long id = list.getListAdapter().getItemId(0);
        // The group is loaded again by its list id, so this checks what was stored, not the
        // editor's state.
        assertEquals("bob", ((Friend) new Group(id).friends.get(0)).userName);

        shadowOf(list).clickMenuItem(2);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Host.waitFor("the empty list", () -> list.getListView().getCount() == 0);
    }

    @Test
    public void groupNamesMustBeGivenAndFree() {
        signUp("alice");
        addFriend("bob");
        // validateName returns 0 for a valid name and otherwise a string resource id. Names are
        // compared without case against friends, the user and saved groups; "TEAM" is refused only
        // after "team" is saved.
        assertEquals(R.string.error_required, Group.validateName(""));
        assertEquals(R.string.error_name_taken, Group.validateName("BOB"));
        assertEquals(R.string.error_name_taken, Group.validateName("alice"));
        assertEquals(0, Group.validateName("team"));
        Group team = new Group();
        team.name = "team";
        team.friends = new java.util.LinkedList();
        team.save();
        assertEquals(R.string.error_name_taken, Group.validateName("TEAM"));
    }
}
