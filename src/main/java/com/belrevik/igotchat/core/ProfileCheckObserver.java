/*
 * Content observer tied to an activity through a weak reference. Once registered on User.usersUri,
 * each change re-checks the profile and schedules a sync. checkProfileState acts on the first
 * matching case, in this order: no user, another device, server status -1, -2, -3 or too-old
 * version, an available update, then C2DM status. It shows the matching dialog id. With no user it
 * opens ProfileActivity once and finishes the activity the next time. dialogShown is static, so
 * the update prompt shows once per process until resetDialogShown.
 */
package com.belrevik.igotchat.core;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.belrevik.android.c2dm.C2dmRegistration;
import com.belrevik.igotchat.activity.ProfileActivity;
import com.belrevik.igotchat.config.ServerConfig;
import com.belrevik.igotchat.message.User;

import java.lang.ref.WeakReference;

public final class ProfileCheckObserver extends ContentObserver {

    /**
     * checkProfileState casts the referent to Activity, so it must be an Activity, not just a
     * Context.
     */
    private WeakReference   contextRef;
    /**
     * Per observer; it makes the first missing-user check redirect and the next one finish.
     */
    private boolean         redirected = false;
    private static boolean  dialogShown = false;

    public ProfileCheckObserver(WeakReference contextRef, Handler handler) {
        super(handler);
        this.contextRef = contextRef;
    }

    public static void resetDialogShown() {
        dialogShown = false;
    }

    public void release() {
        unregister();
        // After release, the other methods dereference a null contextRef, so the observer must not
        // be registered or checked again.
        contextRef = null;
    }

    @Override
    public void onChange(boolean selfChange) {
        checkProfileState();
        // Depends on App.onCreate having created syncManager.
        App.syncManager.scheduleSync();
    }

    public void register() {
        Context context = (Context) contextRef.get();
        if (context == null) throw new IllegalStateException("No Context");

        // Unregistering first means repeated register() calls never leave this observer attached
        // twice.
        unregister(); // Just to be sure
        ContentResolver resolver = context.getContentResolver();
        // false means only changes to that exact URI are reported, not changes to its descendants.
        resolver.registerContentObserver(User.usersUri, false, this);
    }

    public void unregister() {
        Context context = (Context) contextRef.get();
        if (context != null) {
            ContentResolver resolver = context.getContentResolver();
            resolver.unregisterContentObserver(this);
        }
    }

    public void checkProfileState() {
        Activity activity = (Activity) contextRef.get();
        if (activity != null) {
            User user = User.currentOrLoad();

            if (user == null) {
                if (redirected) {
                    activity.finish();
                } else {
                    // Request code 999. If the user is still missing on the next check, the
                    // activity finishes instead.
                    activity.startActivityForResult(ProfileActivity.createIntent(activity), 999);
                    redirected = true;
                }
            }

            else if (! user.isThisDevice()) {
                activity.showDialog(5000);
            }

            else if (user.serverStatus == -1) {
                activity.showDialog(5001);
            }

            else if (user.serverStatus == -2) {
                activity.showDialog(5002);
            }

            else if (user.serverStatus == -3  ||  ServerConfig.isVersionTooOld()) {
                // Server status -3 and a too-old app version share one dialog.
                activity.showDialog(5003);
            }

            else if (ServerConfig.isUpdateAvailable()  &&  ! dialogShown) {
                activity.showDialog(5010);
                dialogShown = true;
            }

            else if (C2dmRegistration.isEnabled()) {
                // Statuses other than -4, -3 and -2 show no dialog.
                switch (C2dmRegistration.getStatus()) {
                    case -4:
                        activity.showDialog(5015);
                        break;

                    case -3:
                        activity.showDialog(5014);
                        break;

                    case -2:
                        activity.showDialog(5013);
                        break;
                }
            }
        }
    }

}
