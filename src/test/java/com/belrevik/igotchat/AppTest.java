package com.belrevik.igotchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.belrevik.igotchat.activity.MainActivity;
import com.belrevik.igotchat.activity.MessagingActivity;
import com.belrevik.igotchat.activity.ProfileActivity;
import com.belrevik.igotchat.activity.SplashActivity;
import com.belrevik.igotchat.core.App;
import com.belrevik.igotchat.core.TestApp;
import com.belrevik.igotchat.hosts.ChatServer;
import com.belrevik.igotchat.message.User;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Runs the app as its user does: launcher, main tabs, screens, against the chat server replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public abstract class AppTest {
    protected final ChatServer server = Host.server();
    protected ActivityController<MainActivity> mainController;

    /** The launcher's start: SplashActivity, then after 2 s the main tabs. */
    protected MainActivity launch() {
        ActivityController<SplashActivity> splashController = Robolectric.buildActivity(SplashActivity.class).setup();
        Activity splash = splashController.get();
        Host.idleFor(2100);
        assertTrue(splash.isFinishing());
        splashController.pause().stop().destroy();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
        return mainController.get();
    }

    /**
     * Back on the main screen after another screen covered it. The shown tab is restarted here:
     * under Robolectric the tab host's LocalActivityManager does not restart its children.
     */
    protected void backToMain() {
        mainController.restart().resume();
        ReflectionHelpers.callInstanceMethod(mainController.get().getLocalActivityManager().getCurrentActivity(),
                "performStart", ReflectionHelpers.ClassParameter.from(String.class, "back"));
        Host.idleFor(10);
    }

    /** Creates an account on the profile screen the main screen opens when there is none. */
    protected MainActivity signUp(String name) {
        MainActivity main = launch();
        Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class, next).setup();
        ProfileActivity profile = controller.get();
        type(profile, R.id.username_view, name);
        type(profile, R.id.email_view, name + "@mail.example");
        profile.findViewById(R.id.Header).findViewById(R.id.ButtonNavRight).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        try {
            Host.waitFor("the account", () -> profile.isFinishing());
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; last toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), e);
        }
        controller.pause().stop().destroy();
        assertNotNull(User.currentOrLoad());
        assertEquals(name, User.currentOrLoad().userName);
        shadowOf(main).receiveResult(next, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
        Host.idleFor(100);
        return main;
    }

    /** The screen of the tab shown now. */
    protected static Activity tab(MainActivity main, int index) {
        main.selectTab(index);
        return main.getLocalActivityManager().getCurrentActivity();
    }

    /** Follows the activity that the given one (or its tab host) started last; it covers the main screen. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from) {
        Activity host = from.getParent() != null ? from.getParent() : from;
        if (mainController != null && host == mainController.get()) {
            mainController.pause().stop();
        }
        Intent intent = shadowOf(host).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("nothing was started");
        }
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    protected static void clickNav(Activity activity, int id) {
        activity.findViewById(R.id.Header).findViewById(id).performClick();
        Host.idleFor(10);
    }

    /** Cuts the foreground sync's wait short, so its next round starts now. */
    protected static void syncNow() {
        Object synchronizer = ReflectionHelpers.getField(App.syncManager, "foregroundSynchronizer");
        Thread thread = ReflectionHelpers.getField(synchronizer, "syncThread");
        if (thread != null && thread.isAlive()) {
            thread.interrupt();
        } else {
            App.syncManager.requestSync();
        }
    }

    /** Waits until the app has seen the server's maintenance mode. */
    protected static void waitForMaintenance() {
        Host.waitFor("maintenance seen", () -> {
            syncNow();
            return com.belrevik.igotchat.config.ServerConfig.isMaintMode();
        });
    }

    /** One column of the first row of a query on the chat database, or null. */
    protected static String dbValue(String sql, Object... args) {
        return com.belrevik.util.IoUtils.readFirstString(App.chatDatabase.rawQuery(sql, args));
    }

    protected static void addFriend(String name) {
        com.belrevik.igotchat.message.Friend friend = new com.belrevik.igotchat.message.Friend();
        friend.userName = name;
        com.belrevik.igotchat.database.FriendDao.saveFriend(friend);
    }

    /** Opens the only friend's screen from the Friends tab and uses its "send message". */
    protected MessagingActivity openChatWithFriend(MainActivity main) {
        Activity friends = tab(main, 1);
        android.widget.ListView list = ((android.app.ListActivity) friends).getListView();
        Host.waitFor("the friend", () -> list.getCount() == 1);
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        Activity view = next(friends);
        view.findViewById(R.id.ButtonSendMessage).performClick();
        return next(view);
    }

    /** The latest activity started for a result (Robolectric keeps one queue for all activities). */
    protected static Intent startedForResult(Activity caller) {
        Intent latest = null;
        for (ShadowActivity.IntentForResult i; (i = shadowOf(caller).getNextStartedActivityForResult()) != null; ) {
            if (i.requestCode >= 0) {
                latest = i.intent;
            }
        }
        return latest;
    }

    /** Hands a result back to the screen that asked for it. */
    protected static void returnResult(Activity caller, int resultCode, Intent data) {
        shadowOf(caller).receiveResult(startedForResult(caller), resultCode, data);
        Host.idleFor(10);
    }

    protected static void returnResult(Activity caller, Activity called) {
        returnResult(caller, shadowOf(called).getResultCode(), shadowOf(called).getResultIntent());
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
