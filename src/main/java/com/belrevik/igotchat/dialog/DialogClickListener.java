/*
 * Acts on a button press in an alert dialog, choosing the action from the dialog id it was built
 * with and the button pressed. The positive button runs the main action for each id, such as
 * updating the device id on the server, opening the market or system settings, changing push
 * registration, or emailing a crash report. The negative button closes the owner activity, deletes
 * crash reports or turns push off. The neutral button defers the rating prompt. The owner activity
 * comes from the dialog, so the dialog must have one set. The dialog is dismissed in every case.
 */
package com.belrevik.igotchat.dialog;

import android.os.AsyncTask;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

import com.belrevik.android.util.CrashReporter;
import com.belrevik.android.MarketUtils;
import com.belrevik.android.DeviceIdUtils;
import com.belrevik.android.NetworkUtils;
import com.belrevik.android.c2dm.C2dmRegistration;
import com.belrevik.igotchat.R;
import com.belrevik.igotchat.message.User;
import com.belrevik.igotchat.activity.FriendFinderSourceActivity;
import com.belrevik.igotchat.activity.ProfileActivity;
import com.belrevik.igotchat.config.ApiRequests;
import com.belrevik.igotchat.config.ServerConfig;
import com.belrevik.igotchat.core.App;

/**
 * One instance serves every button of a single dialog, so the stored id is the only thing that
 * tells the cases apart.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    private int dialogId;

    public DialogClickListener(final int dialogId) {
        this.dialogId = dialogId;
    }

    /**
     * Casts the dialog to AlertDialog, so it fails with a ClassCastException for any other dialog
     * type.
     */
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        try {
            AlertDialog alertDialog = (AlertDialog) dialog;

            if (which == DialogInterface.BUTTON_POSITIVE) {
                Activity activity = alertDialog.getOwnerActivity();

                switch (dialogId) {
                case 5000: // device confirmation
                    // Network and maintenance checks come first, and either one shows its notice
                    // dialog instead of sending the update.
                    if (!NetworkUtils.isConnected(activity)) {
                        activity.showDialog(5005);
                        break;
                    }

                    if (ServerConfig.isMaintMode()) {
                        activity.showDialog(5009);
                        break;
                    }

                    final User user = User.requireCurrent();
                    final Activity owner = activity;
                    // The new device id is set in memory before the request. It is saved only if
                    // the server accepts the update.
                    user.deviceId = DeviceIdUtils.getDeviceId(activity);

                    // The request runs off the UI thread; its answer is handled back on it.
                    new AsyncTask() {
                        protected Object doInBackground(Object... params) {
                            // Runs on a background thread and returns the request's success flag
                            // boxed as a Boolean, which onPostExecute unboxes.
                            return ApiRequests.updateUserRequest(user).executeSafely().response.isSuccess();
                        }

                        protected void onPostExecute(Object success) {
                            if ((Boolean) success) {
                                user.save();
                            } else {
                                // On failure the network-unavailable notice is shown and the new
                                // device id stays unsaved.
                                owner.showDialog(5005);
                            }
                        }
                    }.execute();

                    break;

                case 5002: // invalid device
                case 5001: // invalid user id
                    User.requireCurrent();
                    // Clears the stored user preferences, then opens the profile screen for a
                    // result under request code 999.
                    User.clearPrefs();
                    Intent i = ProfileActivity.createIntent(activity);
                    activity.startActivityForResult(i, 999);
                    break;

                case 5003: // unsupported api version
                case 5010: // client upgrade available
                case 5011: // ask to rate
                    // Targets this app's own package in the market, with a toast when no activity
                    // can handle the intent.
                    Intent intent = MarketUtils.getMarketIntent(App.instance.getPackageName());
                    if (MarketUtils.isIntentAvailable(App.instance, intent)) {
                        activity.startActivity(intent);
                    } else {
                        Toast.makeText(activity, "Unable to launch Market", Toast.LENGTH_LONG).show();
                    }
                    break;

                case 5012: // ask to find friends
                    if (NetworkUtils.isConnected(activity.getApplicationContext())) {
                        Intent finderIntent = new Intent(activity.getApplicationContext(),
                                FriendFinderSourceActivity.class);
                        activity.startActivity(finderIntent);
                    } else {
                        Toast.makeText(activity, R.string.msg_network_unavailable,
                                Toast.LENGTH_LONG).show();
                    }
                    break;

                case 5013: // c2dm account missing
                case 5014: // c2dm authentication failed
                    // Not every device has a sync settings screen, so a missing activity gives a
                    // toast and no crash.
                    try {
                        activity.startActivity(new Intent(Settings.ACTION_SYNC_SETTINGS));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(activity, R.string.msg_app_not_found,
                                Toast.LENGTH_SHORT).show();
                    }
                    break;

                case 5015: // c2dm too many registrations
                    try {
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_SETTINGS));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(activity, R.string.msg_app_not_found,
                                Toast.LENGTH_SHORT).show();
                    }
                    break;

                case 5016: // c2dm confirm enable
                    // The stored registration id is cleared before registering, so a new one
                    // replaces it.
                    C2dmRegistration.setDisabled(false);
                    C2dmRegistration.setRegistrationId(null);
                    C2dmRegistration.register(activity.getApplicationContext());
                    break;

                case 5017: // c2dm confirm disable
                    // The disabled flag is set before unregistering.
                    C2dmRegistration.setDisabled(true);
                    C2dmRegistration.unregister(activity.getApplicationContext());
                    break;

                case 5020: // send crash data
                    CrashReporter reporter = App.crashReporter;

                    // An email chooser is offered only when a report text exists; if there is
                    // none, the button only dismisses.
                    if (reporter.getReportText() != null) {
                        Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                        sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL, reporter.supportAddresses);
                        sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, reporter.title);
                        sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, reporter.getReportText());
                        sendIntent.setType("message/rfc822");
                        Intent chooser = Intent.createChooser(sendIntent, "Choose:");

                        if (chooser != null) {
                            activity.startActivity(chooser);
                        }
                    }
                    break;
                }

            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                Activity activity = alertDialog.getOwnerActivity();

                // Cancel on these dialogs closes the owner activity. Ids not listed here, such as
                // 5010, 5011 and 5012, have no negative action beyond the dismiss.
                switch (dialogId) {
                case 5001:
                case 5002:
                case 5000:
                case 5005:
                case 5003:
                    activity.finish();
                    break;

                case 5020:
                    CrashReporter reporter = App.crashReporter;
                    reporter.deleteReports();
                    break;

                case 5013:
                case 5014:
                case 5015:
                    // Refusing on any of the three push problem dialogs turns push registration
                    // off.
                    C2dmRegistration.setDisabled(true);
                    break;
                }

            } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                switch (dialogId) {
                case 5011:
                    // The user may be absent here, so nothing is scheduled when none is loaded.
                    User user = User.currentOrLoad();

                    if (user != null) {
                        // Reschedules the rating prompt with a value of 3 and saves the user so
                        // the change persists.
                        user.scheduleRateApp(3);
                        user.save();
                    }
                    break;
                }
            }

        } finally {
            // Dismissing in finally closes the dialog even when an action throws.
            dialog.dismiss();
        }
    }

}
