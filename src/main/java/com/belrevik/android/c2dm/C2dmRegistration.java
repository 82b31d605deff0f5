/*
 * Drives push registration with the C2DM service and keeps its state in the "c2dm"
 * SharedPreferences: the held registration id, the id the chat server has confirmed, the last
 * error code and the user's opt-out. init must run first, because every other method reads the
 * context or prefs it sets. register and unregister send intents to the service. The service
 * replies through C2dmReceiver into handleRegistration, which stores the new id and passes it to
 * sendToServer. A background upload records the id as the server token once the server accepts it.
 * getStatus derives the documented status codes from these keys, and updateToken resends the id
 * whenever the server's copy differs from it.
 */
package com.belrevik.android.c2dm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.belrevik.android.Logger;
import com.belrevik.android.util.DeviceInfo;
import com.belrevik.igotchat.config.ApiRequest;
import com.belrevik.igotchat.config.ApiRequests;
import com.belrevik.igotchat.message.User;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Push registration over Android's C2DM intents. The state lives in the "c2dm" preferences, so
 * every change reaches the registered listeners. Status codes: 0 not available, -1 disabled by
 * the user, -2 account missing, -3 authentication failed, -4 too many registrations, -5 service
 * not available, -6 other error, -7 phone registration error, 1 enabled with no id yet, 2 id held
 * but not yet known to the chat server, 3 ready.
 */
public final class C2dmRegistration {
    private static final String GSF_PACKAGE = "com.google.android.gsf";
    private static final String KEY_ID = "registration_id";
    private static final String KEY_TOKEN = "server_token";
    private static final String KEY_ERROR = "error";
    private static final String KEY_DISABLED = "disabled";

    private static Context context;
    private static String sender;
    private static SharedPreferences prefs;
    /**
     * A single thread, so uploads of the id run one after another and off the caller's thread.
     */
    private static final ExecutorService sendExecutor = Executors.newSingleThreadExecutor();
    /**
     * Set while an upload is queued or running, and cleared in its finally block.
     */
    private static final AtomicBoolean sending = new AtomicBoolean();

    private C2dmRegistration() {
    }

    /**
     * Holds the application context rather than the caller's, so an Activity passed in is not kept
     * alive by the static field.
     */
    public static void init(Context ctx, String senderId) {
        context = ctx.getApplicationContext();
        prefs = context.getSharedPreferences("c2dm", Context.MODE_PRIVATE);
        sender = senderId;
    }

    private static boolean isAvailable() {
        // C2DM needs API level 8 (FROYO) and the services framework package; a missing package
        // shows up as NameNotFoundException.
        if (DeviceInfo.sdkInt < Build.VERSION_CODES.FROYO) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(GSF_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int getStatus() {
        if (!isAvailable()) {
            return 0;
        }
        // The order of checks decides which code wins. A phone registration error (-7) is reported
        // even when the user has disabled push, and the opt-out hides every other error. For
        // example, a stored -5 while disabled gives -1, and no error with id "a" and token "a"
        // gives 3.
        int error = prefs.getInt(KEY_ERROR, 0);
        if (error == -7) {
            return -7;
        }
        if (prefs.getBoolean(KEY_DISABLED, false)) {
            return -1;
        }
        if (error != 0) {
            return error;
        }
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            return 1;
        }
        // 2 means the server token is absent or differs from the id, and updateToken treats that
        // as the cue to resend.
        return id.equals(prefs.getString(KEY_TOKEN, null)) ? 3 : 2;
    }

    public static boolean isEnabled() {
        return isAvailable() && !prefs.getBoolean(KEY_DISABLED, false);
    }

    public static void register(Context ctx) {
        if (!isEnabled()) {
            return;
        }
        // The old error is cleared first, so getStatus stops reporting a previous failure while
        // this attempt is pending.
        prefs.edit().remove(KEY_ERROR).commit();
        Intent intent = serviceIntent(ctx, "com.google.android.c2dm.intent.REGISTER");
        intent.putExtra("sender", sender);
        try {
            // startService returns null when no service matches the intent, which is recorded the
            // same way as a thrown failure, as -5.
            if (ctx.startService(intent) == null) {
                prefs.edit().putInt(KEY_ERROR, -5).commit();
            }
        } catch (RuntimeException e) {
            Logger.error(e);
            prefs.edit().putInt(KEY_ERROR, -5).commit();
        }
    }

    public static void unregister(Context ctx) {
        if (!isAvailable()) {
            return;
        }
        Intent intent = serviceIntent(ctx, "com.google.android.c2dm.intent.UNREGISTER");
        try {
            ctx.startService(intent);
        } catch (RuntimeException e) {
            Logger.error(e);
        }
        // The local id and token are cleared whether or not the service intent could be started.
        // The null upload then asks the server to drop its copy.
        prefs.edit().remove(KEY_ID).remove(KEY_TOKEN).commit();
        sendToServer(null);
    }

    /** An intent to the C2DM service, carrying the app's identity. */
    private static Intent serviceIntent(Context ctx, String action) {
        Intent intent = new Intent(action);
        intent.setPackage(GSF_PACKAGE);
        // The service reads the sending app from this PendingIntent; its empty Intent is never
        // fired.
        intent.putExtra("app", PendingIntent.getBroadcast(ctx, 0, new Intent(), 0));
        return intent;
    }

    public static void setDisabled(boolean disabled) {
        prefs.edit().putBoolean(KEY_DISABLED, disabled).commit();
    }

    public static void setRegistrationId(String id) {
        // Unlike handleRegistration, this only writes the id: it neither clears an error nor
        // uploads the id.
        prefs.edit().putString(KEY_ID, id).commit();
    }

    public static void registerListener(SharedPreferences.OnSharedPreferenceChangeListener l) {
        prefs.registerOnSharedPreferenceChangeListener(l);
    }

    public static void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener l) {
        prefs.unregisterOnSharedPreferenceChangeListener(l);
    }

    /** Stores the chat server's copy of the id; "null", "" and null mean none. */
    public static void updateToken(String serverToken) {
        if (serverToken == null || serverToken.length() == 0 || serverToken.equals("null")) {
            serverToken = null;
        }
        prefs.edit().putString(KEY_TOKEN, serverToken).commit();
        // After storing the server's copy, status 2 means the server holds no id or a stale one,
        // so the current id is sent again.
        if (getStatus() == 2) {
            sendToServer(prefs.getString(KEY_ID, null));
        }
    }

    /** Handles the REGISTRATION answer of the C2DM service. */
    static void handleRegistration(Context ctx, Intent intent) {
        String error = intent.getStringExtra("error");
        if (error != null) {
            // An error reply only records the error code; any id already held is kept.
            prefs.edit().putInt(KEY_ERROR, errorCode(error)).commit();
        } else if (intent.getStringExtra("unregistered") != null) {
            prefs.edit().remove(KEY_ID).remove(KEY_TOKEN).commit();
        } else {
            String id = intent.getStringExtra("registration_id");
            if (id != null) {
                // A new id clears the stored error in the same commit. It is uploaded only when
                // the user has not opted out, and otherwise waits for a later updateToken.
                prefs.edit().putString(KEY_ID, id).remove(KEY_ERROR).commit();
                if (!prefs.getBoolean(KEY_DISABLED, false)) {
                    sendToServer(id);
                }
            }
        }
    }

    private static int errorCode(String error) {
        if (error.equals("ACCOUNT_MISSING")) {
            return -2;
        } else if (error.equals("AUTHENTICATION_FAILED")) {
            return -3;
        } else if (error.equals("TOO_MANY_REGISTRATIONS")) {
            return -4;
        } else if (error.equals("SERVICE_NOT_AVAILABLE")) {
            return -5;
        } else if (error.equals("PHONE_REGISTRATION_ERROR")) {
            return -7;
        }
        // Any error string not listed here, including a new one, maps to -6.
        return -6;
    }

    /** Sends the id (null clears it) to the chat server, one send at a time, off the caller's thread. */
    private static void sendToServer(final String id) {
        // A call made while another upload is queued or running is dropped, not queued. The id it
        // carried is not retried here.
        if (!sending.compareAndSet(false, true)) {
            return;
        }
        sendExecutor.execute(new Runnable() {
            public void run() {
                try {
                    User user = User.currentOrLoad();
                    if (user == null) {
                        return;
                    }
                    ApiRequest request = ApiRequests.c2dmRequest(user, id).executeSafely();
                    // The token is written only if this id is still the held one, so a reply for
                    // an id that a newer registration has replaced does not mark the newer id as
                    // known. A null id never writes a token.
                    if (id != null && request.response.isSuccess() && id.equals(prefs.getString(KEY_ID, null))) {
                        prefs.edit().putString(KEY_TOKEN, id).commit();
                    } else if (!request.response.isSuccess()) {
                        Logger.warn("C2DM id not sent: %s", request.response);
                    }
                } catch (RuntimeException e) {
                    Logger.error(e);
                } finally {
                    sending.set(false);
                }
            }
        });
    }
}
