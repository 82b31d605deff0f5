/*
 * Click handler for the discard prompt: any button dismisses the dialog, and only the positive one
 * also finishes the activity with RESULT_CANCELED.
 */
package com.belrevik.android.view;

import android.app.Activity;
import android.content.DialogInterface;

final class DiscardChangesListener implements DialogInterface.OnClickListener {

	private final Activity activity;

	DiscardChangesListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (which == DialogInterface.BUTTON_POSITIVE) {
			activity.setResult(Activity.RESULT_CANCELED);
			activity.finish();
		}
	}

}
