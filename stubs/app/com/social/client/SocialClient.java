/*
 * Stand-in for the social network's client SDK, which cannot be had here. It signs in locally and
 * answers the two graph paths the app asks for ("me" and "me/friends") from settings; it does no
 * network I/O. Settings, read at each call: system property igotchat.social.meId (default
 * "100001") and igotchat.social.friends, a JSON array of {"id","name"} (default empty).
 */
package com.social.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.UUID;

public class SocialClient {
    private String accessToken;

    public SocialClient(String appId) {
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /** Whether a user is signed in. */
    public boolean isSessionValid() {
        return accessToken != null;
    }

    /** Signs in and tells the listener on the main looper. */
    public void authorize(Activity activity, final DialogListener listener) {
        accessToken = "local-" + UUID.randomUUID();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onComplete(new Bundle());
            }
        });
    }

    /** Activity results of the sign-in screen; there is none here. */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    /** Answers a graph path with its JSON text. */
    public String request(String graphPath) throws IOException {
        try {
            if (graphPath.equals("me")) {
                return new JSONObject().put("id", System.getProperty("igotchat.social.meId", "100001")).toString();
            }
            if (graphPath.equals("me/friends")) {
                JSONArray friends = new JSONArray(System.getProperty("igotchat.social.friends", "[]"));
                return new JSONObject().put("data", friends).toString();
            }
            return new JSONObject().put("error", new JSONObject().put("message", "unsupported")).toString();
        } catch (JSONException e) {
            throw new IOException(e.getMessage());
        }
    }
}
