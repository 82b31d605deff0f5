package com.belrevik.igotchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.belrevik.igotchat.activity.MainActivity;
import com.belrevik.igotchat.activity.ProfileActivity;
import com.belrevik.igotchat.activity.SplashActivity;
import com.belrevik.igotchat.core.TestApp;
import com.belrevik.igotchat.hosts.ChatServer;
import com.belrevik.igotchat.message.User;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Runs the app as its user does: launcher, main tabs, screens, against the chat server replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public abstract class AppTest {
    protected final ChatServer server = Host.server();

    /** The launcher's start: SplashActivity, then after 2 s the main tabs. */
    protected MainActivity launch() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.idleFor(2100);
        return Host.followStarted(splash, MainActivity.class);
    }

    /** Creates an account on the profile screen the main screen opens when there is none. */
    protected MainActivity signUp(String name) {
        MainActivity main = launch();
        Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, next).setup().get();
        type(profile, R.id.username_view, name);
        type(profile, R.id.email_view, name + "@mail.example");
        profile.findViewById(R.id.Header).findViewById(R.id.ButtonNavRight).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Host.waitFor("the account", () -> profile.isFinishing());
        assertNotNull(User.currentOrLoad());
        assertEquals(name, User.currentOrLoad().userName);
        shadowOf(main).receiveResult(next, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
        Host.idleFor(100);
        return main;
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    protected static void clickDialog(int which) {
        latestDialog().getButton(which).performClick();
        Host.idleFor(10);
    }
}
