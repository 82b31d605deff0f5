/*
 * Closes the host creative's dialog on click, then clears the static AdView.dialogShowing flag
 * shared by every ad view.
 */
package com.mobclix.android.sdk;

import android.view.View;

/*
 * Dismiss the dialog.
 */
final class DismissClickListener implements View.OnClickListener {
	private AdCreative host;

	DismissClickListener(AdCreative host) {
		this.host = host;
	}

	/* Dismiss the dialog. */
	public final void onClick(View v) {
		host.dialog.dismiss();
		AdView.dialogShowing = false;
	}
}
