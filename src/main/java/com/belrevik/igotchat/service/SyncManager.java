/*
 * Decides how and when messages are synced. Activity lifecycle callbacks keep a count of started
 * activities, and that count together with the screen state decides whether the app is in the
 * foreground. requestSync starts the foreground poller only in that case, and it always asks
 * MessageSender to send what is pending. scheduleSync arms or cancels a repeating alarm whose
 * broadcast reaches SyncAlarmReceiver, which starts SyncService. init must run once, with the
 * Application, before isAppInForeground can report true.
 */
package com.belrevik.igotchat.service;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;

import com.belrevik.android.ScreenStateReceiver;
import com.belrevik.igotchat.message.User;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Decides how messages are synchronized: the ForegroundSynchronizer polls while the app is in
 * front, and an alarm runs a background pass at the user's interval otherwise.
 */
public class SyncManager {
    /** Milliseconds between syncs, indexed by User.timeIntervalMode, as R.array.time_interval_name names them. */
    public static final long[] RETRY_INTERVALS = {5000L, 15000L, 60000L, 300000L};

    /**
     * Kept for scheduleSync, which needs it for the alarm service and the PendingIntent.
     */
    private final Context context;
    private final ForegroundSynchronizer foregroundSynchronizer;
    private final ScreenStateReceiver screenState;
    /**
     * Activities started and not yet stopped. It is atomic because isAppInForeground may read it
     * off the main thread while lifecycle callbacks change it.
     */
    private final AtomicInteger startedActivities = new AtomicInteger();

    public SyncManager(Context context) {
        this.context = context;
        this.foregroundSynchronizer = new ForegroundSynchronizer();
        this.screenState = new ScreenStateReceiver();
    }

    /**
     * ctx must be the Application itself, or the cast below fails. Each call registers another
     * counter and another receiver.
     */
    public void init(Context ctx) {
        screenState.register(ctx);
        ((Application) ctx).registerActivityLifecycleCallbacks(new ActivityCounter());
        // Every broadcast of this action starts a new SyncTask thread.
        ctx.registerReceiver(new UserSyncReceiver(), new IntentFilter("com.belrevik.igotchat.action.sync.user"));
    }

    /**
     * All three must hold. For example, one started activity with the screen off still counts as
     * background, so the poller stays idle.
     */
    public boolean isAppInForeground() {
        return startedActivities.get() > 0 && screenState.isScreenOn() && screenState.isUserPresent();
    }

    public void requestSync() {
        if (isAppInForeground()) {
            foregroundSynchronizer.start();
        }
        // Runs whether or not the app is in front, so queued messages go out either way.
        MessageSender.getInstance().sendPending("SyncManager");
    }

    /** Arms the background alarm at the user's interval, or cancels it when there is no user. */
    public void scheduleSync() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The same request code and target give the same PendingIntent on every call, so cancel
        // and re-arm act on a single alarm rather than stacking several.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(context, SyncAlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        User user = User.currentOrLoad();
        if (user == null) {
            alarmManager.cancel(pi);
        } else {
            // For example, mode 3 gives 300000 ms, so the first run is five minutes from now and
            // later runs follow roughly every five minutes.
            long interval = RETRY_INTERVALS[user.timeIntervalMode];
            // The elapsed-realtime wakeup type wakes a sleeping device. The inexact form lets the
            // system batch the firings, so they can drift from the exact interval.
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + interval, interval, pi);
        }
    }

    /** Sends the read acknowledgements that UserSyncTask announces, off the main thread. */
    private static final class UserSyncReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A new thread for each broadcast, so onReceive returns at once on the main thread.
            new Thread(new SyncTask(), "SyncTask").start();
        }
    }

    /**
     * Only the started and stopped callbacks change the count. Because they come in pairs, it
     * drops back to 0 once every visible activity has stopped.
     */
    private final class ActivityCounter implements Application.ActivityLifecycleCallbacks {
        public void onActivityStarted(Activity activity) {
            startedActivities.incrementAndGet();
        }

        public void onActivityStopped(Activity activity) {
            startedActivities.decrementAndGet();
        }

        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        public void onActivityResumed(Activity activity) {
        }

        public void onActivityPaused(Activity activity) {
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        public void onActivityDestroyed(Activity activity) {
        }
    }
}
