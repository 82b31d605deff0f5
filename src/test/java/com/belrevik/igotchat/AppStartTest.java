/*
 * Checks the first start with no account. The launcher path passes the splash screen and reaches
 * the main screen, which shows four tabs with the conversation list first and then, because no
 * user exists, starts the profile screen for a result.
 */
package com.belrevik.igotchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.RadioGroup;

import com.belrevik.igotchat.activity.ConversationListActivity;
import com.belrevik.igotchat.activity.FriendsListActivity;
import com.belrevik.igotchat.activity.MainActivity;
import com.belrevik.igotchat.activity.ProfileActivity;
import com.belrevik.igotchat.core.App;

import org.junit.Test;

/** The launcher start reaches the main tabs; with no account the profile screen opens. */
public class AppStartTest extends AppTest {
    @Test
    public void startShowsTheTabsAndAsksForAnAccount() {
        // launch() runs the splash screen, waits past its delay and builds the main screen from
        // the intent the splash started.
        MainActivity main = launch();
        assertTrue(App.syncManager != null && App.chatDatabase != null && App.badgeHandler != null);
        assertEquals(4, ((RadioGroup) main.findViewById(R.id.bottomMenu)).getChildCount());
        // Tab 0 is the one shown right after start.
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof ConversationListActivity);
        main.selectTab(1);
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof FriendsListActivity);
        {
            org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(ProfileActivity.class.getName(), next.intent.getComponent().getClassName());
            // The test fixes the request code the main screen uses when it asks for an account.
            assertEquals(999, next.requestCode);
        }
    }
}
