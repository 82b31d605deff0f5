/*
 * Holds the outcome of one ApiRequest: either the raw JSON text of a successful call or the
 * AppException that stopped it, and isSuccess tells the two apart. The error constructor logs the
 * request path and message as it is built. getUserName and toJson parse the stored text again on
 * every call.
 */
package com.belrevik.igotchat.config;

import com.belrevik.android.Logger;
import com.belrevik.igotchat.error.AppException;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApiResponse {

    private ApiRequest request;
    public ApiResponse(ApiRequest request, String json) {
        this.request = request;
        this.error = null;
        this.json = json;
    }

    private AppException error = null;
    public ApiResponse(ApiRequest request, AppException error) {
        this.request = request;
        this.error = error;
        Logger.warn("![%s] %s", request.path, error.getMessage());
    }

    public boolean isSuccess() {
        return error == null;
    }

    public String json;

    /** The user name that User2/FindUserName confirmed; null or empty when there is none. */
    public String getUserName() {
        if (!isSuccess() || json == null) {
            return null;
        }
        try {
            // optString turns a missing UserName key into "", and malformed text ends as null in
            // the catch below.
            return new JSONObject(json).optString("UserName", "");
        } catch (JSONException e) {
            return null;
        }
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject(json);
    }

}
