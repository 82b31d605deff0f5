package com.belrevik.igotchat.core;

import com.belrevik.igotchat.Host;
import com.belrevik.igotchat.config.ServerConfig;
import com.belrevik.igotchat.database.FriendNameCache;
import com.belrevik.igotchat.message.ThreadManager;
import com.belrevik.igotchat.message.User;
import com.belrevik.igotchat.service.ForegroundSynchronizer;

import org.robolectric.util.ReflectionHelpers;

/**
 * The app for one test: the host set-up first, then the app's statics (which Robolectric keeps
 * between the tests of one sandbox) are set back to a fresh install, then App.onCreate runs whole.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        Host.prepare();
        // Android always has a default handler behind the app's crash reporter; the test JVM does not.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });
        Host.backgroundDataOn(this);
        if (syncManager != null) {
            // The last test's app is gone: its foreground sync thread ends before this app starts.
            ForegroundSynchronizer last = ReflectionHelpers.getField(syncManager, "foregroundSynchronizer");
            last.stop();
            Thread thread = ReflectionHelpers.getField(last, "syncThread");
            if (thread != null) {
                thread.interrupt();
                try {
                    thread.join(10000);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        Host.server().reset();
        ReflectionHelpers.setStaticField(User.class, "current", null);
        App.notifier = new SyncEventNames();
        for (String map : new String[] {"sortedNames", "nameByFriendlyName", "friendlyNameByName"}) {
            ((java.util.Collection) collection(map)).clear();
        }
        ((java.util.Collection) ReflectionHelpers.getStaticField(com.belrevik.igotchat.message.Group.class, "cachedNames")).clear();
        super.onCreate();
        ReflectionHelpers.setStaticField(App.class, "store", new ThreadManager());
        ServerConfig.clear();
    }

    private static Object collection(String field) {
        Object value = ReflectionHelpers.getStaticField(FriendNameCache.class, field);
        return value instanceof java.util.Map ? ((java.util.Map) value).values() : value;
    }
}
