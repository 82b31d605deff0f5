/*
 * Exercises work the app does off its screens: the sync alarm that fetches messages and posts a
 * notification, a crash report offered on the next start, errors sent to the server log, the ad
 * strip, and the prompt to rate the app. Each test drives the app from the outside the way the
 * system would, firing the alarm, starting the service or calling the crash handler, then waits
 * for the result on the server replacement, in the database or on screen.
 */
package com.belrevik.igotchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.belrevik.igotchat.activity.MainActivity;
import com.belrevik.igotchat.activity.MessagingActivity;
import com.belrevik.igotchat.core.App;
import com.belrevik.igotchat.message.User;
import com.belrevik.igotchat.service.SyncService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Date;

/** Background sync, crash and error reports, the ads strip, the rate prompt. */
public class BackgroundTest extends AppTest {
    @Test
    public void theAlarmFetchesNewMessagesInTheBackgroundAndNotifies() {
        Peer bob = new Peer(server, "bob");
        signUp("alice");
        // The main screen is paused and stopped before bob sends, as when the user has left the
        // app.
        mainController.pause().stop();
        String uuid = bob.send("alice", "Hi");
        AlarmManager alarms = (AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE);
        // Signing up must have scheduled an alarm, otherwise there is nothing to fire.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertNotNull(alarm);
        // Firing the alarm under Robolectric only records the started service intent; the test
        // then builds the service from that intent and runs its start command itself.
        shadowOf(alarms).fireAlarm(alarm);
        Host.idleFor(10);
        Intent started = shadowOf(Host.app()).getNextStartedService();
        assertEquals(SyncService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(SyncService.class, started).create().startCommand(0, 1);
        Host.waitFor("the message stored", () -> uuid.equals(dbValue("SELECT UUID FROM [Message]")));
        Host.waitFor("the notification", () -> shadowOf((NotificationManager) Host.app()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size() == 1);
        // The one message from bob counts as one unread.
        assertEquals(1, App.badgeHandler.getUnreadCount());
        // Bob's sync is polled until it contains the marker the test takes as the receipt
        // acknowledged.
        Host.waitFor("the receipt acknowledged", () -> bob.post("sync.ashx", "u", bob.id, "cfg", "android-sdk22.js").contains(",50]"));

        Notification shown = shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        // The notification's content intent is used to open the main screen as a tap would.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        // The main screen must go on to the messaging screen for the thread, which shows the
        // single message.
        MessagingActivity chat = next(main);
        Host.waitFor("the thread shown", () -> chat.getListView().getCount() == 1);
    }

    @Test
    public void aCrashLeavesAReportThatTheNextStartOffersToSend() {
        // Hands the crash handler an exception directly, leaving a report without crashing the
        // test.
        App.crashReporter.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        launch();
        // The next launch must ask whether to send the crash data.
        assertEquals(Host.app().getString(R.string.msg_send_crash_data), shadowOf(latestDialog()).getMessage().toString());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Intent chooser = shadowOf(mainController.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, whose text must carry the exception message.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("boom"));
    }

    @Test
    public void reportedErrorsReachTheServerLog() {
        App.reportError(new IllegalStateException("something broke"));
        // Exactly one log entry, holding the reported message.
        Host.waitFor("the log", () -> server.logs().size() == 1 && server.logs().get(0).contains("something broke"));
    }

    @Test
    public void theAdStripHidesWhenNoAdComesAndIsNotMadeWithNoAds() {
        MainActivity main = signUp("alice");
        ViewGroup strip = (ViewGroup) main.findViewById(R.id.adlayout);
        // With no ad from the server the strip is hidden but still holds one banner view, laid out
        // wider than tall.
        Host.waitFor("the no-ad answer", () -> strip.getVisibility() == View.GONE);
        assertEquals(1, strip.getChildCount());
        ViewGroup.LayoutParams banner = strip.getChildAt(0).getLayoutParams();
        assertTrue("a wide banner", banner.width > banner.height);

        // Once the server marks alice as no-ads, a sync must clear showAds; a new launch then
        // builds the strip with no children.
        server.setNoAds("alice", true);
        User.currentOrLoad().setServerStatus(0);
        App.syncManager.requestSync();
        Host.waitFor("ads off", () -> !User.currentOrLoad().showAds);
        MainActivity again = launch();
        assertEquals(0, ((ViewGroup) again.findViewById(R.id.adlayout)).getChildCount());
    }

    @Test
    public void theRatePromptComesWhenDueAndNotNowPutsItOff() {
        signUp("alice");
        User me = User.currentOrLoad();
        // Moves the stored prompt date into the past so the next launch finds the prompt due.
        ReflectionHelpers.setField(me, "rateAppDate", new Date(System.currentTimeMillis() - 1000));  // a week on
        me.save();
        launch();
        assertEquals(Host.app().getString(R.string.msg_ask_to_rate), shadowOf(latestDialog()).getMessage().toString());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // No market app can be launched here, so the app falls back to a toast, and the prompt is
        // still no longer due.
        assertEquals("Unable to launch Market", ShadowToast.getTextOfLatestToast());
        assertFalse(User.currentOrLoad().isRateAppDue());
        // Not now must also leave it not due while keeping a date, so the prompt is put off rather
        // than dropped.
        clickDialog(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(User.currentOrLoad().isRateAppDue());
        assertNotNull(ReflectionHelpers.getField(User.currentOrLoad(), "rateAppDate"));
    }
}
