/*
 * Shows simple alert dialogs: a discard-changes prompt, a two-button prompt with one shared click
 * listener, and single neutral-button messages that dismiss themselves when no listener is given.
 */
package com.belrevik.android.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.belrevik.igotchat.R;

public final class DialogUtils {

	public DialogUtils() {
	}

	public static void showDiscardDialog(Activity activity) {
		// Both buttons share one DiscardChangesListener, which tells them apart by the button
		// argument, so only OK finishes the activity.
		DiscardChangesListener listener = new DiscardChangesListener(activity);
		(new AlertDialog.Builder(activity)).setMessage(R.string.msg_discard_changes).setCancelable(true)
				.setNegativeButton(R.string.button_cancel, listener)
				.setPositiveButton(R.string.button_ok, listener).create().show();
	}

	public static void showDialog(Context context, String title, String msg, int positiveButtonId,
			DialogInterface.OnClickListener listener) {
		// The title is optional. Cancel and the positive button call the same listener, which must
		// check which button was pressed.
		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null)
			builder.setTitle(title);
		builder.setMessage(msg).setCancelable(true).setNegativeButton(R.string.button_cancel, listener)
				.setPositiveButton(positiveButtonId, listener).create().show();
	}

	public static void showCancelDialog(Context context, String msg, DialogInterface.OnClickListener listener) {
		showNeutralDialog(context, null, msg, R.string.button_cancel, listener);
	}

	public static void showNeutralDialog(Context context, String title, String msg, int buttonId,
			DialogInterface.OnClickListener listener) {
		// A null listener is replaced with DismissListener so that the button still closes the
		// dialog.
		if (listener == null)
			listener = new DismissListener();
		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null)
			builder.setTitle(title);
		builder.setMessage(msg).setNeutralButton(buttonId, listener).create().show();
	}
}
