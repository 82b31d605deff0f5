package com.belrevik.igotchat.config;

import com.belrevik.android.Logger;
import com.belrevik.android.NetworkUtils;
import com.belrevik.igotchat.core.App;
import com.belrevik.igotchat.core.ConfigScript;
import com.belrevik.igotchat.error.ApiException;
import com.belrevik.igotchat.error.AppException;
import com.belrevik.igotchat.error.ConfigException;
import com.belrevik.igotchat.error.ReachabilityException;
import com.belrevik.igotchat.message.User;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * <p>
 * Object containing a request payload and the json response. The only thing
 * that changes is the path portion of the service endpoint address.
 * </p>
 */
public class ApiRequest {

    /**
     * Create a request that has a json parse-able response.
     */
    public ApiRequest(String path, List parms, Object tag) {
        this.path = path;
        this.params = parms;
        this.tag = tag;
    }

    /**
     * Only AppException is turned into an error response; runtime exceptions still propagate.
     * Returns this for chaining.
     */
    public final ApiRequest executeSafely() {
        try {
            execute();
        } catch (AppException error) {
            response = new ApiResponse(this, error);
        }
        return this;
    }

    /**
     * Execute the request over HTTP.
     * 
     * @return the api request
     */
    public ApiRequest execute() throws AppException {

        // Connectivity and server config are checked before user state, so config and version
        // errors take precedence over auth errors.
        checkServer();
        checkAuth(path);

        System.currentTimeMillis();

        try {
            final String url = ServerConfig.getEndPoints().concat(path);
            final HttpPost httpPost = new HttpPost(url);
            // Asks for the connection to be closed after the response instead of kept for reuse.
            httpPost.setHeader("Connection", "Close");
            httpPost.setEntity(buildEntity());

            HttpResponse httpResponse = null;

            // One retry on IOException; a second failure ends up as ReachabilityException 102
            // below.
            try {
                httpResponse = ApiHttpClient.executeRequest(httpPost);
            } catch (IOException e) {
                Logger.warn("Caught (%s) -- retrying [%s]", e.getMessage(), url);
                httpResponse = ApiHttpClient.executeRequest(httpPost);
            }
            checkResponse(httpResponse);
            String jsonResult = EntityUtils.toString(httpResponse.getEntity());
            response = new ApiResponse(this, jsonResult);
        } catch (IOException e) {
            throw new ReachabilityException(102, e);
        } finally {
            // This runs on success and on every failure, so subclass cleanup such as deleting an
            // upload file always happens.
            onFinished();
        }

        return this;
    }

    protected void onFinished() {
    }

    protected HttpEntity buildEntity() throws UnsupportedEncodingException {
        return new UrlEncodedFormEntity(params, "UTF-8");
    }

    /**
     * This is a no-op without a progressKey, which only the upload and download subclasses set.
     */
    protected final void publishProgress() {
        if (progressKey != null) {
            App.mainHandler.post(new CallbackRunner(this));
        }
    }

    protected void checkResponse(HttpResponse resp) throws AppException {

        int code = resp.getStatusLine().getStatusCode();

        // check if the HTTP response is in the error range (4xx, 5xx)
        if (code >= 400) {
            EntityUtils.consumeQuietly(resp.getEntity());

            // Any 4xx or 5xx discards the cached server config, so the checkServer call below can
            // refetch it and throw maint-mode or version errors before 103 or 104.
            ServerConfig.clear();

            // the server config was cleared above, so this checks the server
            // again and throws an exception if the service is unavailable.
            checkServer();

            if (code >= 500) {
                throw new ReachabilityException(104, null);
            }
            throw new ReachabilityException(103, null);
        }

        //
        // response received without errors. continue on.
        //

        // check if the API reported an error
        if (resp.containsHeader("Belrevik.error.ErrorEnum")) {
            EntityUtils.consumeQuietly(resp.getEntity());
            User user = User.currentOrLoad();
            // The header value must be an integer, or Integer.parseInt throws
            // NumberFormatException.
            int errorCode = Integer.parseInt(resp
                    .getFirstHeader("Belrevik.error.ErrorEnum").getValue());
            switch (errorCode) {
                // Codes 1 and 15 also record server status -1 and -2 on the user, when one is
                // loaded.
                case 1:
                    if (user != null) {
                        user.setServerStatus(-1);
                    }
                    throw new ConfigException(errorCode);
                case 12:
                    throw new ConfigException(errorCode);
                case 15:
                    if (user != null) {
                        user.setServerStatus(-2);
                    }
                    throw new ConfigException(errorCode);
                // The config is only discarded when the version check does not already fail, so
                // the next checkServer refetches it.
                case 203:
                    if (!ServerConfig.isVersionTooOld()) {
                        ServerConfig.clear();
                    }
                    throw new ConfigException(errorCode);
                default:
                    // any other API error
                    throw new ApiException(errorCode);
            }
        }
    }

    public static void checkAuth(String path) throws AppException {

        // User checks are skipped only for device authentication, user creation and logging.
        // User2/FindUserName and User2/UpdateUser need an existing, server-active user, but not an
        // active status.
        final boolean needsAuth =
                // Authorize
                !path.equals("User/AuthenticateDevice")
                        // Create
                        && !path.equals("User2/Create")
                        // Log
                        && !path.equals("Log/Android");

        if (needsAuth || requiresAuth(path)) {
            final User user = User.currentOrLoad();

            if (user == null) {
                throw new ConfigException(200);
            }

            // The refresh runs before the server-active check, so that check sees refreshed state.
            if (!user.isFullyActive()) {
                user.refresh();
            }

            if (!user.isServerActive()) {
                throw new ConfigException(202);
            }

            if (requiresAuth(path) && !user.isStatusActive()) {
                throw new ConfigException(12);
            }
        }
    }

    /**
     * Order: connectivity first (100), then fetch config if blocked (101), then version too old
     * (203, user status -3), then maint mode (101).
     */
    public static void checkServer() throws AppException {

        // make sure the device can connect. if so, the server config file can
        // be downloaded as needed below.
        if (!NetworkUtils.isConnected(App.instance.getApplicationContext())) {
            throw new ReachabilityException(100, null);
        }

        // download the config file if needed. this switches to maint mode
        // if it cannot be downloaded.
        if (ServerConfig.isBlocked() && !fetchServerConfig()) {
            throw new ReachabilityException(101, null);
        }

        // check if this app version is no longer supported.
        if (ServerConfig.isVersionTooOld()) {
            User user = User.currentOrLoad();
            if (user != null) {
                user.setServerStatus(-3);
            }
            throw new ConfigException(203);
        }

        // check if the service is in maint mode.
        if (ServerConfig.isMaintMode()) {
            throw new ReachabilityException(101, null);
        }
    }

    // true for paths that need an active user status
    private static boolean requiresAuth(String path) {
        return !(path.equals("User/AuthenticateDevice")
                        || path.equals("User2/Create")
                        || path.equals("User2/FindUserName")
                        || path.equals("User2/UpdateUser")
                        || path.equals("Log/Android"));

    }

    /**
     * Download the server config file and store it. If the file cannot be
     * downloaded, the service is assumed to be in maint mode and an exception
     * is thrown.
     * 
     * @return true, if successful
     */
    private static boolean fetchServerConfig() throws AppException {
        boolean result = false;
        // Fetched without the auth checks, so it works before any user exists.
        final HttpGet httpGet = new HttpGet(ConfigScript.configScriptUri.toString());
        IOException error = null;

        try {
            HttpResponse httpResponse;

            try {
                // One retry; a second IOException reaches the catch below and switches to maint
                // mode.
                httpResponse = ApiHttpClient.executeRequest(httpGet);
            } catch (IOException e) {
                // retry once
                httpResponse = ApiHttpClient.executeRequest(httpGet);
            }

            if (httpResponse != null) {

                Date lastModified = null;
                final Header lastModHeader = httpResponse
                        .getLastHeader("Last-Modified");
                if (lastModHeader != null) {
                    // US locale so day and month names in Last-Modified parse whatever the device
                    // locale is. A missing header passes null to update.
                    lastModified = new SimpleDateFormat(
                            "EEE, dd MMM yyyy HH:mm:ss zzz",
                            Locale.US).parse(lastModHeader.getValue());
                }

                final String jsonString = EntityUtils.toString(httpResponse.getEntity());
                ServerConfig.update(new JSONObject(
                        jsonString), lastModified);

                result = true;
            } else {
                result = false;
            }

        } catch (IOException e) {
            error = e;
        } catch (Exception fatal) {
            // Parse and JSON errors are not treated as maint mode; they escape as
            // RuntimeException.
            Logger.error(fatal);
            throw new RuntimeException(fatal);
        }

        // A failed download enables maint mode before throwing, so later checkServer calls report
        // 101 through isMaintMode.
        if (error != null) {
            Logger.warn("Server Config UNAVAILABLE - Assuming MAINT MODE",
                    error);

            ServerConfig.enableMaintMode();
            throw new ReachabilityException(101, null);
        }

        return result;
    }

    private Object tag;

    /**
     * The API method. This is appended to the endpoint address to form the
     * complete address.
     */
    public final String path;

    /**
     * The parameters posted with the request.
     */
    protected List params;

    /**
     * Response returned from the server.
     */
    public ApiResponse response;

    private int maxRetries = 4;

    protected String progressKey = null;

    protected int progress = 0;

    private Object lock = new Object();
}
