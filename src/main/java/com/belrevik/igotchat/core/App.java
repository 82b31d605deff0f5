/*
 * Application subclass that holds process-wide singletons in static fields. onCreate builds the
 * device info, sets instance, and sets up display, contacts, paths and the user. It then opens two
 * databases, loads StringTable from an asset, registers with C2DM when its status is 1, and starts
 * the sync manager. Last, it creates the main Handler and adds the badge handler to notifier.
 * Static helpers such as notifyChanged, vibrate and createThreadFile rely on onCreate having set
 * instance and AppPaths first.
 */
package com.belrevik.igotchat.core;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;

import com.belrevik.android.Logger;
import com.belrevik.android.c2dm.C2dmRegistration;
import com.belrevik.android.contacts.ContactSources;
import com.belrevik.android.database.AssetDatabaseHelper;
import com.belrevik.android.database.DatabaseHelper;
import com.belrevik.android.image.Bitmaps;
import com.belrevik.android.image.ImageLoader;
import com.belrevik.android.util.CrashReporter;
import com.belrevik.android.util.DeviceInfo;
import com.belrevik.android.util.DisplayUtils;
import com.belrevik.igotchat.message.ThreadManager;
import com.belrevik.igotchat.message.User;
import com.belrevik.igotchat.service.BadgeCountHandler;
import com.belrevik.igotchat.service.SyncManager;
import com.belrevik.igotchat.task.CacheClearTask;
import com.belrevik.igotchat.task.ErrorReportTask;
import com.belrevik.util.MimeTypes;
import com.social.client.SocialClient;

import java.io.File;
import java.io.IOException;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONStringer;

public class App extends Application {

    public static final Uri                 CONTENT_URI         = Uri.parse("content://com.belrevik.igotchat");
    public static final SocialClient        socialClient        = new SocialClient("YOUR_APP_ID");
    public static DatabaseHelper            iconDatabase        = null;
    public static final ImageLoader         imageLoader         = new ImageLoader();

    /**
     * Index lists handed to StringTable.load in onCreate; each value picks a byte position in the
     * loaded asset data.
     */
    private static final int[]              iconIndexesA        = new int[] { 0xe,0x4d,0xed,0x311,0xd2,0x11c,0x1a2 };
    private static final int[]              iconIndexesB        = new int[] { 0xba,0x3b,0x18b,0xfd,0x12d,0x1e6,0xc9,0xd3,0xf,0x59,0x150,0xd6 };

    public static App                       instance;
    public static Handler                   mainHandler;
    public static BadgeCountHandler         badgeHandler;
    public static com.belrevik.igotchat.database.DatabaseHelper chatDatabase = null;
    /**
     * Gets badgeHandler added at the end of onCreate.
     */
    public static SyncEventNames            notifier            = new SyncEventNames();

    public static ThreadManager             getStore()          { return store; }
    public static SyncManager               syncManager         = null;
    public static CrashReporter             crashReporter;
    public static String                    deviceInfoJson;

    private static ThreadManager            store               = new ThreadManager();

    private static boolean                  loggingEnabled      = false;
    private static boolean                  pendingSync         = false;
    private static boolean                  firstLaunch         = true;
    /**
     * Set by buildDeviceInfo, which must run before the crash report title is built from it.
     */
    private static String                   appVersionName;
    private static Vibrator                 vibrator;

    public static File createTempFile(String name) throws IOException {
        // The extension comes from the name and defaults to "jpg".
        String ext = MimeTypes.getExtension(name, "jpg");
        // The external directory is created on demand; creation failure surfaces as IOException.
        if (!AppPaths.SD_DIR.exists() && !AppPaths.SD_DIR.mkdirs()) {
            throw new IOException("Unable to create directory structure " + AppPaths.SD_DIR.getAbsolutePath());
        }
        return File.createTempFile("iGotChat", "." + ext, AppPaths.SD_DIR);
    }

    public static void notifyChanged(Uri uri) {
        // Does nothing before onCreate sets instance.
        if (instance != null) {
            instance
                .getContentResolver()
                .notifyChange(uri, null);
        }
    }

    public static void reportError(Throwable t, Object... params) {
        // Reports through a task so the caller is not held up.
        ErrorReportTask sendTask = new ErrorReportTask(t, params);
        sendTask.execute();
    }

    public static void vibrate() {
        User user = User.currentOrLoad();
        // Skips vibration only when a user exists and has haptic feedback off; with no user it
        // still vibrates.
        if (user != null  &&  ! user.hapticFeedback) return;

        if (vibrator == null) {
            // Fetched lazily and cached; requires instance to be set.
            vibrator = (Vibrator) instance.getSystemService(VIBRATOR_SERVICE);
        }

        try {
            vibrator.vibrate(35);
        }
        catch (Exception ex) {
            Logger.error(ex);
        }
    }

    // Requests a full garbage collection
    public static void collectGarbage() {
        try {
            // Collects, runs pending finalizers, then collects again so objects released by
            // finalizers are reclaimed.
            System.gc();
            System.runFinalization();
            System.gc();
        }
        catch (Exception ex) {
            Logger.error(ex);
            reportError(ex);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Must come before the crash reporter title, which uses the appVersionName this call sets.
        deviceInfoJson = buildDeviceInfo();
        instance = this;

        crashReporter = new CrashReporter(this);
        crashReporter.supportAddresses = new String[] { "support@messenger.example" };
        crashReporter.title = "[Crash Report] iGotChat v" + appVersionName;
        DisplayUtils.init(this.getApplicationContext());
        
        ContactSources.init(getApplicationContext());
        Bitmaps.setContentResolver(getContentResolver());

        // The package version is passed to both database helpers as their version.
        final int versionCode = getVersionCode();
        // Must run before anything uses AppPaths.threadsDir, such as createThreadFile.
        AppPaths.initDirs(getApplicationContext());

        User.init(this);

        chatDatabase = new com.belrevik.igotchat.database.DatabaseHelper(this, "chat.sqlite", versionCode);
        iconDatabase = new AssetDatabaseHelper(this, "Icon.sqlite", versionCode);

        try {
            // Must complete before StringTable.decodeFirst/decodeSecond are used.
            StringTable.load(
                this.getAssets().open("icon.png"),
                iconIndexesA,
                iconIndexesB
            );

            C2dmRegistration.init(this, "c2dm-sender@messenger.example");
            // Registration runs only when the status equals 1.
            if (C2dmRegistration.getStatus() == 1) {
                C2dmRegistration.register(this);
            }

            syncManager = new SyncManager(this);
            syncManager.init(getApplicationContext());
            syncManager.scheduleSync();
        }
        catch (IOException ex) {
            // An IOException from the asset or from the C2DM and sync setup aborts startup with a
            // RuntimeException.
            throw new RuntimeException("Android Error(17985):  please contact support@messenger.example");
        }

        new CacheClearTask().execute();

        // Created on the thread running onCreate, so it posts to the main thread.
        mainHandler = new Handler();
        badgeHandler = new BadgeCountHandler();
        notifier.addHandler(badgeHandler);
    }

    @Override
    public void onLowMemory() {
        Logger.warn("Received Low Memory alert");
        collectGarbage();
    }


    public static File createThreadFile(Long id, UUID uuid, String ext) {
        // For example, id 7 gives "007-<uuid>.<ext>", and a null id gives "000-<uuid>.<ext>".
        String filename = String.format("%03d-%s.%s", (id == null ? 0 : id), uuid.toString(), ext);
        File f = new File(AppPaths.threadsDir, filename);
        // Any existing file is deleted so the caller starts from an empty path; the delete result
        // is ignored.
        if (f.exists()) f.delete();
        return f;
    }


    //
    // Private Methods
    //

    private String buildDeviceInfo() {
        JSONStringer json = new JSONStringer();
        try {
            // Taken through DeviceInfo, not through getVersionCode() below.
            int versionCode = DeviceInfo.getVersionCode(this, App.class);
            appVersionName = DeviceInfo.getVersionName(this, App.class);
            json
                .object().key("Version").value(Build.VERSION.RELEASE)
                         .key("SDK").value(Build.VERSION.SDK)
                         .key("Board").value(Build.BOARD)
                         .key("Brand").value(Build.BRAND)
                         .key("Device").value(Build.DEVICE)
                         .key("Model").value(Build.MODEL)
                         .key("Product").value(Build.PRODUCT)
                         .key("Type").value(Build.TYPE)
                         .key("AppVersion").value(appVersionName)
                         .key("AppVersionCode").value(Integer.toString(versionCode))
                         .endObject();

            return json.toString();

        } catch (JSONException e) {
            // Wraps any JSON building error, so onCreate fails fast.
            throw new RuntimeException(e);
        }
    }

    private int getVersionCode() {
        try {
            final PackageInfo packageInfo = getPackageManager().getPackageInfo("com.belrevik.igotchat", 0);
            return packageInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException ex) {
            throw new RuntimeException(ex);
        }
    }

    public static boolean areAdsEnabled() {
        User user = User.currentOrLoad();
        // With no loaded user, ads are shown.
        if (user == null) return true;
        else return user.showAds;
    }

    private static Pattern pattern = Pattern.compile("^D$");

}
