/*
 * End-to-end account tests on the AppTest base. Each test signs "alice" up against the test server
 * and drives the real activities under Robolectric. It then checks the dialogs shown, the stored
 * User, the scheduled alarm and the state of the server. Peer acts as a second user calling the
 * server directly. Conditions reached through background work are polled with Host.waitFor rather
 * than asserted at once.
 */
package com.belrevik.igotchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belrevik.igotchat.activity.ConversationListActivity;
import com.belrevik.igotchat.activity.FriendsListActivity;
import com.belrevik.igotchat.activity.MainActivity;
import com.belrevik.igotchat.activity.ProfileActivity;
import com.belrevik.igotchat.activity.MessagingActivity;
import com.belrevik.igotchat.activity.SettingsActivity;
import com.belrevik.igotchat.activity.WallpaperSelectorActivity;
import com.belrevik.igotchat.view.BalloonColor;
import com.belrevik.igotchat.config.ApiRequest;
import com.belrevik.igotchat.config.ApiRequests;
import com.belrevik.igotchat.config.ServerConfig;
import com.belrevik.igotchat.core.App;
import com.belrevik.igotchat.message.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** Creating an account, editing the profile, session checks. */
public class AccountTest extends AppTest {
    @Test
    public void signUpSavesTheServersUserAndOffersToFindFriends() {
        // The first account on the server is expected to get user id 1.
        MainActivity main = signUp("alice");
        User me = User.currentOrLoad();
        assertEquals(1, me.userId);
        // After sign-up the friends tab is current and a dialog is open.
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof FriendsListActivity);
        assertTrue(latestDialog().isShowing());
    }

    @Test
    public void badFieldsAndServerRefusalsShowOnTheirFields() {
        signUp("alice");
        // Clearing the prefs makes the profile open in add mode, as it does after an account
        // reset.
        ProfileActivity profile = openNewProfile();
        // A one-letter name fails on its field before any confirmation dialog, so nothing reaches
        // the server and the activity stays open.
        type(profile, R.id.username_view, "x");
        type(profile, R.id.email_view, "robert@mail.example");
        save(profile);
        assertNotNull(((TextView) profile.findViewById(R.id.username_view)).getError());
        assertFalse(profile.isFinishing());

        // Registering bob makes the server refuse "Bob", which differs only in case.
        new Peer(server, "bob");
        type(profile, R.id.username_view, "Bob");
        save(profile);
        // The positive button confirms the save, which sends the request.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Host.waitFor("the refusal", () -> ((TextView) profile.findViewById(R.id.username_view)).getError() != null);
        // The refusal marks only the username field, not the e-mail field.
        assertNull(((TextView) profile.findViewById(R.id.email_view)).getError());
        assertFalse(profile.isFinishing());

        // a second refusal in a row, then a free name still reaches the server
        ((TextView) profile.findViewById(R.id.username_view)).setError(null);
        // The error was cleared just above, so this wait sees only the new refusal from the
        // repeated save.
        save(profile);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Host.waitFor("the second refusal", () -> ((TextView) profile.findViewById(R.id.username_view)).getError() != null);
        type(profile, R.id.username_view, "robert");
        save(profile);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // The activity finishing shows that the free name "robert" was accepted.
        Host.waitFor("the account", () -> profile.isFinishing());
    }

    @Test
    public void profileEditsGoToTheServerAndPreferencesAreStored() {
        MainActivity main = signUp("alice");
        // Tab 3 is the settings tab, as the cast shows.
        main.selectTab(3);
        SettingsActivity settings = (SettingsActivity) main.getLocalActivityManager().getCurrentActivity();
        settings.findViewById(R.id.LabelUserSettings).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, next).setup().get();
        save(profile);
        // A second save with nothing changed should give the not-dirty toast rather than a
        // request.
        save(profile);
        assertEquals(main.getString(R.string.msg_not_dirty), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        type(profile, R.id.email_view, "alice2@mail.example");
        profile.findViewById(R.id.text_size_label).performClick();
        // Item 2 is expected to store textSizeModifier 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        profile.findViewById(R.id.time_interval_label).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);  // 5 minutes
        profile.findViewById(R.id.bubble_sent_arrow).performClick();
        android.widget.ListAdapter colors = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Item 0 is the colour chosen for sent balloons, and it is checked against the stored user
        // further down.
        String sentColor = ((BalloonColor) colors.getItem(0)).value;
        java.util.Set<Integer> swatches = new java.util.HashSet<Integer>();
        for (int i = 0; i < colors.getCount(); i++) {
            swatches.add(((BalloonColor) colors.getItem(i)).leftRes);
        }
        // A set of leftRes values that is as large as the list shows that no two colours share a
        // drawable.
        assertEquals("each colour shows its own balloon", colors.getCount(), swatches.size());
        profile.findViewById(R.id.WallpaperTextView).performClick();
        WallpaperSelectorActivity wallpapers = next(profile);
        android.widget.Adapter thumbs = ((android.widget.Gallery) wallpapers.findViewById(R.id.Gallery)).getAdapter();
        // Position 2 is a real wallpaper, so its thumbnail has a bitmap.
        android.widget.ImageView thumb = (android.widget.ImageView) thumbs.getView(2, null, null);
        assertNotNull(((android.graphics.drawable.BitmapDrawable) thumb.getDrawable()).getBitmap());
        // The same view is reused for position 0, the blank item, which must drop the bitmap it
        // held.
        thumbs.getView(0, thumb, null);
        assertNull("the blank item's recycled view drops the image", ((android.graphics.drawable.BitmapDrawable) thumb.getDrawable()).getBitmap());
        // Choosing position 2 should store the blue wallpaper.
        wallpapers.onItemClick(null, null, 2, 2);
        // the selector answers with its own launching intent, which Robolectric then no longer matches
        shadowOf(profile).callOnActivityResult(ReflectionHelpers.getStaticField(ProfileActivity.class, "requestWallpaper"),
                shadowOf(wallpapers).getResultCode(), shadowOf(wallpapers).getResultIntent());
        save(profile);
        // Saving now sends the e-mail, text size, interval, colour and wallpaper changes together.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Host.waitFor("the update", () -> profile.isFinishing());
        User me = User.currentOrLoad();
        assertEquals(1, me.textSizeModifier);
        // 5 minutes is 300000 ms, the value of SyncManager.RETRY_INTERVALS[3] for item 3, so the
        // alarm was re-armed.
        assertEquals(5 * 60 * 1000L, shadowOf((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE))
                .peekNextScheduledAlarm().getIntervalMs());
        assertEquals(sentColor, me.bubbleColorSent);
        assertEquals("assets://wallpaper/blue.jpg", me.wallpaper.toString());
        MessagingActivity chat = Robolectric.buildActivity(MessagingActivity.class,
                com.belrevik.igotchat.core.IntentFactory.createNewMessageIntent()).setup().get();
        // The chat screen's thread frame takes the stored wallpaper uri.
        assertEquals(me.wallpaper, ReflectionHelpers.getField(chat.findViewById(R.id.ThreadFrame), "wallpaperUri"));
        // Another user finding alice by her new e-mail shows that the change reached the server.
        assertEquals("{\"UserName\":\"alice\"}", new Peer(server, "bob").post("User2/FindUserName", "userName", "alice2@mail.example"));
    }

    @Test
    public void anAccountTheServerNoLongerKnowsIsReset() {
        MainActivity main = signUp("alice");
        // After the reset the server no longer knows alice, and the sync request makes the next
        // exchange show it.
        server.reset();
        App.syncManager.requestSync();
        Host.waitFor("dialog 5001", () -> latestDialog() != null && latestDialog().isShowing()
                && main.getString(R.string.msg_invalid_user_id).equals(shadowOf(latestDialog()).getMessage().toString()));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Confirming the dialog deletes the local user and opens the profile for a new sign-up.
        assertNull(User.currentOrLoad());
        assertEquals(ProfileActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void aNewDeviceIsConfirmedAndTheAccountRebound() {
        signUp("alice");
        User me = User.currentOrLoad();
        String thisDevice = me.deviceId;
        // Storing a different device id makes the next launch look like a move from another phone.
        me.deviceId = "an-older-phone";
        me.save();
        MainActivity main = launch();
        assertEquals(main.getString(R.string.msg_device_mismatch), shadowOf(latestDialog()).getMessage().toString());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Confirming the dialog binds the account to this device's id again.
        Host.waitFor("the rebind", () -> thisDevice.equals(User.currentOrLoad().deviceId));
        // The server must now authenticate the current device id.
        assertTrue(new Peer(server, "bob").post("User/AuthenticateDevice", "userID", "1", "deviceID", thisDevice).contains("UserID"));
    }

    @Test
    public void aClientBelowTheServersMinimumVersionIsStopped() {
        MainActivity main = signUp("alice");
        // 23 is set as the minimum, and the test expects this client to be below it.
        server.setVersionCodeMin(23);
        syncNow();
        // Syncing again inside the condition keeps rounds going until the config that carries the
        // minimum has been applied.
        Host.waitFor("dialog 5003", () -> {
            syncNow();
            return latestDialog() != null && latestDialog().isShowing()
                    && main.getString(R.string.msg_unsupported_api_version).equals(shadowOf(latestDialog()).getMessage().toString());
        });
        // The stored user keeps the stopped state as serverStatus -3.
        assertEquals(-3, User.currentOrLoad().serverStatus);
    }

    @Test
    public void aNewerVersionIsOfferedAndAnInactiveAccountCannotWrite() {
        signUp("alice");
        // The latest version is raised so that the next config offers an update.
        server.setVersionCodeLatest(23);
        Host.waitFor("the new config", () -> {
            syncNow();
            return ServerConfig.isUpdateAvailable();
        });
        // Status 0 is expected to make the account inactive.
        server.setUserStatus("alice", 0);
        MainActivity main = launch();
        assertEquals(main.getString(R.string.msg_client_upgrade_available), shadowOf(latestDialog()).getMessage().toString());
        Host.waitFor("the account inactive", () -> !User.currentOrLoad().isStatusActive());
        ConversationListActivity chats = (ConversationListActivity) tab(main, 0);
        // The right nav button on the chats tab is expected to ask for e-mail confirmation instead
        // of opening a new message.
        clickNav(chats, R.id.ButtonNavRight);
        assertEquals(String.format(main.getString(R.string.msg_email_confirmation), "alice@mail.example"),
                shadowOf(latestDialog()).getMessage().toString());
    }

    @Test
    public void maintenanceRefusesCallsAndShowsOnSettings() throws InterruptedException {
        MainActivity main = signUp("alice");
        server.setMaintMode(true);
        waitForMaintenance();
        ShadowLog.clear();
        Thread.sleep(1000);
        // Over one second at most one foreground round may start, so a refused round waits its
        // interval instead of retrying at once.
        assertTrue("a refused round waits its interval", ShadowLog.getLogs().stream()
                .filter(log -> String.valueOf(log.msg).startsWith("[ForegroundSynchronizer] Syncing")).count() <= 1);
        SettingsActivity settings = (SettingsActivity) tab(main, 3);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.LabelMaintMode).getVisibility());
        // A direct API call is refused during maintenance too.
        ApiRequest find = ApiRequests.findUserRequest("bob").executeSafely();
        assertFalse(find.response.isSuccess());
    }

    @Test
    public void theConfigsOwnVersionSettingsWinAndEachTopLevelKeyCountsAlone() throws org.json.JSONException {
        // A setting under the version-named key is expected to apply to this client.
        ServerConfig.update(new org.json.JSONObject("{\"Version22\":{\"MaintMode\":true}}"), new java.util.Date());
        assertTrue("this version's own setting", ServerConfig.isMaintMode());
        // Top-level keys apply one by one even with no other entries in the config.
        ServerConfig.update(new org.json.JSONObject("{\"MaintMode\":true,\"VersionCodeMin\":23}"), new java.util.Date());
        assertTrue("top-level settings without end points", ServerConfig.isMaintMode() && ServerConfig.isVersionTooOld());
    }

    /** A second profile screen in ADD mode, as after a reset of the account. */
    private ProfileActivity openNewProfile() {
        // Clearing the stored prefs is what makes the profile start in add mode.
        User.clearPrefs();
        Intent add = ProfileActivity.createIntent(Host.app());
        return Robolectric.buildActivity(ProfileActivity.class, add).setup().get();
    }

    private static void save(ProfileActivity profile) {
        // The save button is the right nav button inside the header.
        profile.findViewById(R.id.Header).findViewById(R.id.ButtonNavRight).performClick();
    }
}
