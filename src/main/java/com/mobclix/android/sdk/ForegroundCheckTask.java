/*
 * Asks ActivityManager on each timer run for the single most recent task. It reports true to the
 * owner only if that task's top activity belongs to the owner's package.
 */
package com.mobclix.android.sdk;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.TimerTask;

/** Reports to the owner whether this app's task is currently in the
 * foreground. */
final class ForegroundCheckTask extends TimerTask {
    private AdManager owner;
    ForegroundCheckTask(AdManager owner) {
        this.owner = owner;

    }
    
    @Override
    public synchronized void run() {
        this.owner.updateForegroundState(this.isForeground());
    }
    
    private boolean isForeground() {
        try {
            ActivityManager am = (ActivityManager)this.owner.context.getSystemService(Context.ACTIVITY_SERVICE);
            // Any failure, such as an empty task list or a denied permission, is caught below and
            // reported as false.
            ComponentName componentInfo = am.getRunningTasks(1).get(0).topActivity;
            return componentInfo.getPackageName().equals(this.owner.context.getPackageName());
        } catch (Exception e) {
            return false;
        }
    }
}
