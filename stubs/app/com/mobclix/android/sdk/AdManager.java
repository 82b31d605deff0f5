/*
 * Stand-in for the ad network SDK, which cannot be had here: no ad network exists, so the SDK
 * answers "no ad" through its own PollHandler and listeners and the app hides its ad strip. It
 * does no network I/O.
 */
package com.mobclix.android.sdk;

import android.content.Context;
import android.provider.Settings;
import android.webkit.CookieSyncManager;

import org.apache.http.client.CookieStore;

import java.io.File;

/** The SDK's state; ads are never enabled. */
final class AdManager {
    static AdManager controller;
    static AdManager config;
    static volatile int syncStatus;
    static final int syncIdle = 0;
    static final int syncRunning = 1;
    static final int syncFailed = 2;
    static String uploadPayload;
    static String dataDirName = "ads";
    static String eventsDirName = "events";

    Context context;
    String appVersion = "";
    String uploadUrl = "";
    String latitude;
    String longitude;
    private volatile int status;

    static synchronized AdManager get(Context appContext) {
        if (controller == null) {
            AdManager manager = new AdManager();
            manager.context = appContext;
            CookieSyncManager.createInstance(appContext);
            manager.status = 1;
            controller = manager;
            config = manager;
        }
        return controller;
    }

    void prepareRequest() {
    }

    String getAppId() {
        return "";
    }

    String getDeviceId() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    String getUserAgent() {
        return System.getProperty("http.agent", "");
    }

    static String getSdkVersion() {
        return "0";
    }

    static String getCookies(String url) {
        return "";
    }

    static void saveCookies(CookieStore store, String url) {
    }

    static void clearEventCache() {
        deleteEvents();
    }

    static void resetEventLog() {
        deleteEvents();
    }

    private static void deleteEvents() {
        if (controller != null) {
            new File(controller.context.getDir(dataDirName, Context.MODE_PRIVATE), eventsDirName).delete();
        }
    }

    void updateForegroundState(boolean foreground) {
    }

    void refreshAndSetTask() {
    }

    boolean isEnabled(String size) {
        return false;
    }

    long getRefreshInterval(String size) {
        return 0;
    }

    boolean shouldAutoplay(String size) {
        return false;
    }

    int getStatus() {
        return status;
    }

    void stop() {
    }
}
