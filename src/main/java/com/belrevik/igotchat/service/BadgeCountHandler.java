/*
 * Handler on the main thread that reacts to notifier events 1 to 5. For each one it signals a
 * badge-count change, and it posts or cancels the single new-message notification. Event 1 carries
 * a list of ChatMessage; when a user exists and the app is in the background, the last message in
 * that list with direction 1 is shown. Events 4 and 5 cancel the notification once no active
 * thread has unread messages.
 */
package com.belrevik.igotchat.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belrevik.igotchat.R;
import com.belrevik.igotchat.activity.MainActivity;
import com.belrevik.igotchat.core.App;
import com.belrevik.igotchat.message.ChatMessage;
import com.belrevik.igotchat.message.MessageThread;
import com.belrevik.igotchat.message.User;
import com.belrevik.igotchat.message.WrappedChatException;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Keeps the unread badge current on every notifier event, and shows the new-message
 * notification while the app is in the background.
 */
public class BadgeCountHandler extends Handler {
    public static final Uri BADGE_COUNT_URI = Uri.withAppendedPath(App.CONTENT_URI, "BadgeCount");
    /**
     * One fixed id, so each new notification replaces the previous one instead of stacking.
     */
    private static final int NOTIFICATION_ID = 1;

    public BadgeCountHandler() {
        // Bound to the main looper, so handleMessage runs on the UI thread whichever thread sends
        // the message.
        super(Looper.getMainLooper());
    }

    /** The unread messages of all active threads. */
    public int getUnreadCount() {
        int count = 0;
        try {
            for (Iterator it = App.getStore().getActiveThreads().iterator(); it.hasNext(); ) {
                // For example, active threads with 2, 0 and 3 unread give 5.
                count += ((MessageThread) it.next()).getUnreadCount();
            }
        } catch (WrappedChatException e) {
            // A store failure reads as zero unread, which can cancel the notification for events 4
            // and 5.
            return 0;
        }
        return count;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what < 1 || msg.what > 5) {
            return;
        }
        // Sent for every accepted event, before any notification work, so badge observers refresh
        // even when nothing is shown.
        App.notifyChanged(BADGE_COUNT_URI);
        NotificationManager manager = (NotificationManager) App.instance.getSystemService(Context.NOTIFICATION_SERVICE);
        User user = User.currentOrLoad();
        if (msg.what == 1 && user != null && !App.syncManager.isAppInForeground()) {
            ChatMessage newest = null;
            // msg.obj must be a LinkedList of ChatMessage for event 1. The loop keeps the last
            // match, so the newest match is the one shown only if the list is in time order.
            for (Iterator it = ((LinkedList) msg.obj).iterator(); it.hasNext(); ) {
                ChatMessage m = (ChatMessage) it.next();
                if (m.direction == 1) {
                    newest = m;
                }
            }
            if (newest != null) {
                manager.notify(NOTIFICATION_ID, buildNotification(newest, user));
            }
        } else if ((msg.what == 4 || msg.what == 5) && getUnreadCount() == 0) {
            manager.cancel(NOTIFICATION_ID);
        }
    }

    private static Notification buildNotification(ChatMessage msg, User user) {
        Context ctx = App.instance;
        Intent intent = new Intent(Intent.ACTION_VIEW, msg.getThreadUri(), ctx, MainActivity.class);
        // Request code 0 is shared by every notification. FLAG_UPDATE_CURRENT reuses a matching
        // pending intent but replaces its extras.
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(ctx)
                .setSmallIcon(R.drawable.logo)
                .setTicker(msg.getNotificationText(user))
                .setContentTitle(msg.getNotificationTitle(user))
                .setContentText(msg.getNotificationSubtext(user))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        if (user.notificationSoundEnabled) {
            builder.setSound(user.getNotificationSoundUri());
        }
        if (user.notificationVibEnabled) {
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
        }
        return builder.build();
    }
}
