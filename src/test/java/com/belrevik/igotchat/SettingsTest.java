/*
 * Drives the Settings tab on a signed-up session: each test signs up as alice through
 * AppTest.signUp, selects tab 3 and checks what its labels, toasts and dialogs show. The push
 * tests install a PushServiceStandIn before signing up, so the registration that sign-up starts
 * reaches it, and push.answerPending lets it reply. Host.waitFor then polls the PushStatus label
 * until the expected text appears. The outcome is also checked through C2dmRegistration.getStatus
 * and, on the server side, through a Peer request.
 */
package com.belrevik.igotchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import com.belrevik.android.c2dm.C2dmRegistration;
import com.belrevik.igotchat.activity.AboutActivity;
import com.belrevik.igotchat.activity.MainActivity;
import com.belrevik.igotchat.activity.SettingsActivity;
import com.belrevik.igotchat.activity.WebViewActivity;
import com.belrevik.igotchat.hosts.PushServiceStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The Settings tab's actions and push registration. */
public class SettingsTest extends AppTest {
    /**
     * Help and About each open a screen that next(settings) builds from the latest start of the
     * tab host; rate and share give a toast and a dialog instead.
     */
    @Test
    public void settingsOpenHelpAboutShareAndRate() {
        MainActivity main = signUp("alice");
        SettingsActivity settings = (SettingsActivity) tab(main, 3);
        settings.findViewById(R.id.LabelHelp).performClick();
        WebViewActivity help = next(settings);
        assertEquals(main.getString(R.string.title_help), ((TextView) help.findViewById(R.id.header_title)).getText().toString());
        settings.findViewById(R.id.LabelAbout).performClick();
        AboutActivity about = next(settings);
        assertEquals("Version: 2.2", ((TextView) about.findViewById(R.id.LabelVersion)).getText().toString());
        settings.findViewById(R.id.rate_layout).performClick();
        assertEquals("Unable to launch Market", ShadowToast.getTextOfLatestToast());
        settings.findViewById(R.id.LabelShare).performClick();
        assertEquals("Share app via", shadowOf(latestDialog()).getTitle().toString());
    }

    /**
     * With no push service installed, the status reads not_available and tapping it only shows a
     * toast.
     */
    @Test
    public void withoutThePushServiceItIsNotAvailable() {
        MainActivity main = signUp("alice");
        SettingsActivity settings = (SettingsActivity) tab(main, 3);
        assertEquals(main.getString(R.string.not_available), pushStatus(settings));
        settings.findViewById(R.id.PushStatus).performClick();
        assertEquals("Push notifications is not available for this device.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * After the status reads registered_ready, another user's AuthenticateDevice answer for this
     * device must contain the id the push service issued, which shows the app reported it to the
     * server. Turning push off needs the confirm dialog and a second answerPending.
     */
    @Test
    public void pushRegistersTellsTheServerAndCanBeTurnedOff() {
        PushServiceStandIn push = new PushServiceStandIn(Host.app());
        push.install();
        MainActivity main = signUp("alice");
        push.answerPending();
        SettingsActivity settings = (SettingsActivity) tab(main, 3);
        Host.waitFor("push ready", () -> main.getString(R.string.registered_ready).equals(pushStatus(settings)));
        assertTrue(new Peer(server, "carol").post("User/AuthenticateDevice", "userID", "1", "deviceID", deviceId())
                .contains(push.lastIssuedId()));

        settings.findViewById(R.id.PushStatus).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        push.answerPending();
        Host.waitFor("push off", () -> main.getString(R.string.disabled).equals(pushStatus(settings)));
        assertEquals(-1, C2dmRegistration.getStatus());
    }

    /**
     * failNext makes the next registration fail with the given error, and the main screen must
     * then show a dialog with msg_c2dm_account_missing; it is polled until it is showing.
     */
    @Test
    public void aServiceErrorIsOfferedOnTheMainScreen() {
        PushServiceStandIn push = new PushServiceStandIn(Host.app());
        push.install();
        push.failNext("ACCOUNT_MISSING");
        MainActivity main = signUp("alice");
        push.answerPending();
        Host.waitFor("dialog 5013", () -> latestDialog() != null && latestDialog().isShowing()
                && main.getString(R.string.msg_c2dm_account_missing).equals(shadowOf(latestDialog()).getMessage().toString()));
        assertEquals(-2, C2dmRegistration.getStatus());
    }

    /**
     * Pausing, stopping and returning to main replays the main screen's start. Exactly one started
     * service with that package means it did not register again, and Settings then reports
     * not_available.
     */
    @Test
    public void afterAPhoneRegistrationErrorTheMainScreenRegistersNoMore() {
        PushServiceStandIn push = new PushServiceStandIn(Host.app());
        push.install();
        push.failNext("PHONE_REGISTRATION_ERROR");
        MainActivity main = signUp("alice");
        push.answerPending();
        Host.idleFor(10);
        mainController.pause().stop();
        backToMain();
        assertEquals(1, shadowOf(Host.app()).getAllStartedServices().stream()
                .filter(intent -> "com.google.android.gsf".equals(intent.getPackage())).count());
        SettingsActivity settings = (SettingsActivity) tab(main, 3);
        assertEquals(main.getString(R.string.not_available), pushStatus(settings));
    }

    /**
     * Idles the looper first so pending label updates are applied before the text is read.
     */
    private static String pushStatus(Activity settings) {
        Host.idleFor(10);
        return ((TextView) settings.findViewById(R.id.PushStatus)).getText().toString();
    }

    /**
     * The signed-up user's device id, sent in the Peer request.
     */
    private static String deviceId() {
        return com.belrevik.igotchat.message.User.currentOrLoad().deviceId;
    }
}
