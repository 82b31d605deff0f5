/*
 * Builds the app's alert dialogs from an integer dialog id and fills in their content that depends
 * on the user. createDialog chooses the title, the message and the buttons for each id, and
 * attaches a DialogClickListener built with the same id, so each press goes to that id's handler.
 * prepareDialog rewrites the message of the two dialogs that show the current user's email. The
 * two methods fit Android's managed dialog callbacks, where a dialog is created once and prepared
 * before each showing. Ids with no matching case produce no dialog.
 */
package com.belrevik.igotchat.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import com.belrevik.igotchat.R;
import com.belrevik.igotchat.message.User;

public final class DialogFactory {

    /**
     * Expects a dialog produced by createDialog, because it casts straight to AlertDialog.
     */
    public static void prepareDialog(final Activity activity, final int dialogId,
            final Dialog dialog) {

        AlertDialog alertDialog = (AlertDialog) dialog;

        switch (dialogId) {
        // email confirmation / feature disabled dialogs show the user's email
        case 5004:
        case 5008:
            // Formats the current user's email into the confirmation text. User.requireCurrent()
            // is called each time the dialog is prepared, so a current user has to exist whenever
            // 5004 or 5008 is shown.
            alertDialog.setMessage(String.format(activity
                    .getString(R.string.msg_email_confirmation), User.requireCurrent().email));
            break;
        }
    }

    public static Dialog createDialog(final Activity activity, final int dialogId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The one listener is shared by every button of this dialog; it tells the buttons apart by
        // the which argument.
        DialogClickListener clickListener = new DialogClickListener(dialogId);
        // Stays null for any id not handled below, and the caller gets that null.
        AlertDialog alertDialog = null;

        switch (dialogId) {
        case 5000:
            builder.setTitle(R.string.msg_confirmation_title);
            builder.setMessage(R.string.msg_device_mismatch);
            // A dialog that can't be cancelled can't be closed with the back key, so the user has
            // to choose a button and one of the listener's branches runs.
            builder.setCancelable(false);
            // Cancel closes the owner activity, and OK starts the device id update.
            builder.setNegativeButton(R.string.button_cancel, clickListener);
            builder.setPositiveButton(R.string.button_ok, clickListener);
            alertDialog = builder.create();
            break;

        case 5001:
            builder.setTitle(R.string.title_notice);
            builder.setMessage(R.string.msg_invalid_user_id);
            builder.setCancelable(false);
            builder.setNegativeButton(R.string.button_cancel, clickListener);
            builder.setPositiveButton(R.string.button_ok, clickListener);
            alertDialog = builder.create();
            break;

        case 5002:
            builder.setTitle(R.string.title_notice);
            builder.setMessage(R.string.msg_invalid_device);
            builder.setCancelable(false);
            builder.setNegativeButton(R.string.button_cancel, clickListener);
            builder.setPositiveButton(R.string.button_ok, clickListener);
            alertDialog = builder.create();
            break;

        case 5003:
            builder.setTitle(R.string.title_notice);
            builder.setMessage(R.string.msg_unsupported_api_version);
            builder.setCancelable(false);
            // Only an OK button, which opens the market listing.
            builder.setPositiveButton(R.string.button_ok, clickListener);
            alertDialog = builder.create();
            break;

        case 5004:
            builder.setTitle(R.string.title_notice);
            // A placeholder message makes the dialog include a message view, which prepareDialog
            // later fills with the user's email.
            builder.setMessage("[Dynamic]");
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.button_ok, clickListener);
            alertDialog = builder.create();
            break;

        case 5005:
            builder.setTitle(R.string.title_notice);
            builder.setMessage(R.string.msg_network_unavailable);
            builder.setCancelable(false);
            // OK has no handler for this id, so it only dismisses the dialog.
            builder.setPositiveButton(R.string.button_ok, clickListener);
            alertDialog = builder.create();
            break;

        case 5008:
            builder.setTitle(R.string.msg_feature_disabled);
            builder.setMessage("[Dynamic]");
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.button_ok, clickListener);
            alertDialog = builder.create();
            break;

        case 5009:
            builder.setTitle(R.string.title_notice);
            builder.setMessage(R.string.msg_maint_mode);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.button_ok, clickListener);
            alertDialog = builder.create();
            break;

        case 5010:
            builder.setTitle(R.string.title_notice);
            builder.setMessage(R.string.msg_client_upgrade_available);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.button_ok, clickListener);
            // The No button has no handler for this id and only dismisses the dialog.
            builder.setNegativeButton(R.string.button_no, clickListener);
            alertDialog = builder.create();
            break;

        case 5011:
            builder.setTitle(R.string.title_ask_to_rate);
            builder.setMessage(R.string.msg_ask_to_rate);
            builder.setCancelable(false);
            builder.setNegativeButton(R.string.button_no_thanks, clickListener);
            builder.setPositiveButton(R.string.button_rate_it, clickListener);
            // Three choices: rate now, refuse, or defer through the neutral button, which
            // schedules the prompt for later.
            builder.setNeutralButton(R.string.button_not_now, clickListener);
            alertDialog = builder.create();
            break;

        case 5020:
            builder.setTitle(R.string.title_send_crash_data);
            builder.setMessage(R.string.msg_send_crash_data);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.button_ok, clickListener);
            builder.setNegativeButton(R.string.button_no, clickListener);
            alertDialog = builder.create();
            break;

        // Unlike most dialogs here, this one can be cancelled. Its single OK button has no handler
        // in the listener, so it only dismisses.
        case 5022:
            builder.setTitle(R.string.title_notice);
            builder.setMessage(activity.getString(R.string.msg_background_data));
            builder.setPositiveButton(R.string.button_ok, clickListener);
            alertDialog = builder.create();
            break;

        case 5012:
            builder.setTitle(R.string.title_ask_find_friends);
            builder.setMessage(R.string.msg_ask_find_friends);
            builder.setCancelable(false);
            builder.setNegativeButton(R.string.button_not_now, clickListener);
            builder.setPositiveButton(R.string.button_ok, clickListener);
            alertDialog = builder.create();
            break;

        case 5013:
            builder.setTitle(R.string.title_push_notifications);
            builder.setMessage(activity.getString(R.string.msg_c2dm_account_missing));

            // The three push problem dialogs can be cancelled, and a cancel or Not Now leaves push
            // settings as they are. No thanks turns push off.
            builder.setPositiveButton(R.string.button_open_accounts, clickListener);
            builder.setNeutralButton(R.string.button_not_now, clickListener);
            builder.setNegativeButton(R.string.button_no_thanks, clickListener);
            alertDialog = builder.create();
            break;

        case 5014:
            builder.setTitle(R.string.title_push_notifications);
            builder.setMessage(activity.getString(R.string.msg_c2dm_authentication_failed));

            builder.setPositiveButton(R.string.button_open_accounts, clickListener);
            builder.setNeutralButton(R.string.button_not_now, clickListener);
            builder.setNegativeButton(R.string.button_no_thanks, clickListener);
            alertDialog = builder.create();
            break;

        case 5015:
            builder.setTitle(R.string.title_push_notifications);
            builder.setMessage(activity.getString(R.string.msg_c2dm_too_many_registrations));

            builder.setPositiveButton(R.string.button_manage_apps, clickListener);
            builder.setNeutralButton(R.string.button_not_now, clickListener);
            builder.setNegativeButton(R.string.button_no_thanks, clickListener);
            alertDialog = builder.create();
            break;

        case 5016:
            builder.setTitle(R.string.title_push_notifications);
            builder.setMessage(activity.getString(R.string.msg_c2dm_confirm_enable));

            // Yes re-registers for push; No has no handler and only dismisses the dialog.
            builder.setPositiveButton(R.string.button_yes, clickListener);
            builder.setNegativeButton(R.string.button_no, clickListener);
            alertDialog = builder.create();
            break;

        case 5017:
            builder.setTitle(R.string.title_push_notifications);
            builder.setMessage(activity.getString(R.string.msg_c2dm_confirm_disable));

            // Yes turns push off and unregisters; No only dismisses the dialog.
            builder.setPositiveButton(R.string.button_yes, clickListener);
            builder.setNegativeButton(R.string.button_no, clickListener);
            alertDialog = builder.create();
            break;
        }

        return alertDialog;
    }
    
}
