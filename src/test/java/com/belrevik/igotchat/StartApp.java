/*
 * Plays the launcher's start under Robolectric with native graphics and the real App class.
 * Host.prepare turns the sandbox flag off and starts the chat server before any activity is built,
 * and background data is switched on as on a device. After 2.1 s of looper time the splash's
 * started MainActivity is built, then each activity the latest one started is built in turn until
 * one starts nothing. Every screen reached is screenshotted and its visible text printed.
 */
package com.belrevik.igotchat;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrevik.igotchat.activity.MainActivity;
import com.belrevik.igotchat.core.App;
import com.belrevik.igotchat.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The program's start on this machine: the launcher's part, played by Robolectric. Starts the
 * chat server replacement, launches SplashActivity, follows the app to its main tabs and on, and
 * saves a screenshot of each screen under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = App.class)
public class StartApp {
    /**
     * Numbers the screenshots so their file names keep the order the screens were shown in.
     */
    private int shot;

    @Test
    public void start() throws Exception {
        Host.prepare();
        Host.backgroundDataOn(Host.app());
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(splash);
        // The splash starts MainActivity after 2 s; the extra 100 ms lets that delayed start run.
        Host.idleFor(2100);
        MainActivity main = Host.followStarted(splash, MainActivity.class);
        Host.idleFor(500);
        show(main);
        android.content.Intent next = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        // Only the latest start of each screen is followed, so the chain ends at the first screen
        // that starts nothing.
        while (next != null) {
            Activity a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            Host.idleFor(500);
            show(a);
            next = org.robolectric.Shadows.shadowOf(a).getNextStartedActivity();
        }
    }

    private void show(Activity a) throws Exception {
        File file = new File("target/screen-" + (++shot) + "-" + a.getClass().getSimpleName() + ".png");
        Host.screenshot(a, file);
        StringBuilder text = new StringBuilder();
        collect(a.getWindow().getDecorView(), text);
        System.out.println("Screen " + a.getClass().getSimpleName() + " (" + file + "):" + text);
    }

    /**
     * An invisible or gone view is skipped with its whole subtree, and empty TextViews add
     * nothing, so only text a user could read is printed.
     */
    private static void collect(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(" [").append(((TextView) v).getText()).append(']');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
