/*
 * Fetches the "me" record from the social client in the background and reports the result to
 * ProfileActivity. fetchMe either stores the user id, sets hasError when the response has an
 * "error" object, or returns the IO or JSON exception it caught. onPostExecute then starts a new
 * authorization, shows the exception's message, or passes the id to setFacebookId. Nothing is done
 * if the task was cancelled or the activity has been collected.
 */
package com.belrevik.igotchat.activity;

import android.os.AsyncTask;
import android.widget.Toast;

import com.belrevik.android.Logger;
import com.belrevik.igotchat.core.App;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

final class MeFetchTask extends AsyncTask {
    private String userId = null;
    private boolean hasError = false;
    private final WeakReference activityRef;
    private final com.social.client.SocialClient requestClient;

    protected final Object doInBackground(Object... params) {
        return fetchMe();
    }

    protected final void onPostExecute(Object result) {
        Exception error = (Exception) result;
        ProfileActivity activity = (ProfileActivity) activityRef.get();
        if (!isCancelled() && activity != null) {
            // hasError is checked first. An error object in the response leads to a new
            // authorization rather than a toast.
            if (hasError) {
                App.socialClient.authorize(activity, activity);
            } else if (error != null) {
                Toast.makeText(activity, error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            } else {
                activity.setFacebookId(userId);
            }
        }
    }

    public MeFetchTask(WeakReference activityRef, com.social.client.SocialClient requestClient) {
        this.activityRef = activityRef;
        this.requestClient = requestClient;
    }

    private Exception fetchMe() {
        try {
            String responseText = requestClient.request("me");
            JSONObject response = new JSONObject(responseText);
            // The "error" object is only detected, not read; the id is looked up only when it is
            // absent.
            if (response.optJSONObject("error") != null) {
                hasError = true;
            } else {
                userId = response.getString("id");
            }
            return null;
        } catch (IOException error) {
            Logger.error(error);
            return error;
        } catch (JSONException error) {
            Logger.error(error);
            return error;
        }
    }
}
