/*
 * Keeps the server-delivered settings in static fields. update() stores the JSON and resolves
 * VersionCodeMin, VersionCodeLatest and MaintMode in order: first a "Version<code>" sub-object for
 * the running app version, then the top level, then a default. EndPoints has no default and keeps
 * its previous value when neither level supplies it. isBlocked(), isVersionTooOld() and
 * isUpdateAvailable() read these fields. Every update() ends by notifying observers of CONTENT_URI
 * so they can re-check. clear() drops only the JSON object, which alone makes isBlocked() true.
 */
package com.belrevik.igotchat.config;

import android.net.Uri;

import com.belrevik.android.Logger;
import com.belrevik.android.util.DeviceInfo;
import com.belrevik.igotchat.core.App;
import com.belrevik.util.DateUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the configuration delivered by the server: API end points,
 * version limits and maintenance mode.
 */
public final class ServerConfig {

    public static final Uri         CONTENT_URI     = Uri.withAppendedPath(App.CONTENT_URI, "ServerConfig");

    /**
     * Read once when the class initializes, through App.instance, so App.instance must already be
     * set before ServerConfig is first touched or initialization throws.
     */
    private static int              versionCode     = DeviceInfo.getVersionCode(App.instance.getApplicationContext(), App.class);               //AKA versionCodeCurrent
    /**
     * Min and latest start equal to the running version, so before any update the version is
     * neither too old nor behind the latest.
     */
    private static int              versionCodeMin  = versionCode;
    private static int              versionCodeLatest = versionCode;
    private static boolean          maintMode       = false;
    private static JSONObject       config          = null;

    /**
     * Used until a config supplies EndPoints; update() never resets it to this value.
     */
    private static String           endPoints       = "https://www.messenger.example/webapi-a10/";
    /**
     * Stays null until the first non-null update(), so isFresh() returns false until then.
     */
    private static Date             fetchedAt;


    public static boolean isMaintMode() {
        return maintMode;
    }

    /** If we shouldn't connect to the server right now */
    public static boolean isBlocked() {
        // A null config covers three cases: never fetched, cleared, or a JSON error in update().
        return(
            config == null  ||  maintMode  ||  isVersionTooOld()
        );
    }

    public static boolean isFresh(Date expireTime) {
        // fetchedAt is stored already normalized, so expireTime is normalized the same way before
        // comparing. A fetch at exactly the expire time counts as fresh, because the test is "not
        // before".
        return  fetchedAt == null ? false : ! fetchedAt.before(DateUtils.normalize(expireTime));
    }

    public static void clear() {
        Logger.info("ServerConfig - clearing");
        config = null;
    }

    public static void update(JSONObject json, Date fetched) {
        config = json;

        if (config != null) {
            // Set before the try, so a later JSONException leaves the new fetch time in place
            // while config becomes null.
            fetchedAt = DateUtils.normalize(fetched);

            // For example, versionCode 42 gives the key "Version42".
            String versionKey = String.format("Version%d", versionCode);
            JSONObject versionConfig = null;

            try {
                // getJSONObject throws JSONException when the value is not an object; that is
                // handled by the catch below.
                versionConfig = config.has(versionKey) ? config.getJSONObject(versionKey) : null;

                if (versionConfig != null  &&  versionConfig.has("EndPoints")) {
                    endPoints = versionConfig.optString("EndPoints");
                }
                else if (config.has("EndPoints")) {
                    endPoints = config.optString("EndPoints");
                }

                if (versionConfig != null  &&  versionConfig.has("VersionCodeMin")) {
                    versionCodeMin = versionConfig.optInt("VersionCodeMin");
                }
                else if (config.has("VersionCodeMin")) {
                    versionCodeMin = config.optInt("VersionCodeMin");
                }
                else {
                    // With no VersionCodeMin anywhere, the minimum equals the running version, so
                    // isVersionTooOld() is false.
                    versionCodeMin = versionCode;
                }

                if (versionConfig != null  &&  versionConfig.has("VersionCodeLatest")) {
                    versionCodeLatest = versionConfig.optInt("VersionCodeLatest");
                }
                else if (config.has("VersionCodeLatest")) {
                    versionCodeLatest = config.optInt("VersionCodeLatest");
                }
                else {
                    // With no VersionCodeLatest, isUpdateAvailable() compares the version against
                    // itself and returns false.
                    versionCodeLatest = versionCode;
                }

                if (versionConfig != null  &&  versionConfig.has("MaintMode")) {
                    maintMode = versionConfig.optBoolean("MaintMode");
                }
                else if (config.has("MaintMode")) {
                    maintMode = config.optBoolean("MaintMode");
                }
                else {
                    maintMode = false;
                }
            }
            catch (JSONException ex) {
                // Nulling config makes isBlocked() true until the next successful update.
                App.reportError(ex);
                config = null;
            }
        }

        // Runs for a null json as well, so observers hear about the change to the blocked state
        // too.
        App.notifyChanged(CONTENT_URI);
    }

    public static String getEndPoints() {
        return endPoints;
    }

    public static boolean isVersionTooOld() {
        // For example, versionCode 40 with a minimum of 42 returns true.
        return versionCode < versionCodeMin;
    }

    public static boolean isUpdateAvailable() {
        // Reads the version code again on each call instead of using the cached field. For
        // example, 42 < 45 means an update is available.
        return DeviceInfo.getVersionCode(App.instance.getApplicationContext(), App.class) < versionCodeLatest;
    }

    public static void enableMaintMode() {
        // Stays on until the next update() rewrites maintMode from the config.
        maintMode = true;
    }

}
