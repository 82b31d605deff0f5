/*
 * Dialog click listener that dismisses the dialog and then finishes the image viewer, whichever
 * button was pressed.
 */
package com.belrevik.igotchat.activity;

import android.content.DialogInterface;

final class ImageViewerCloseListener implements DialogInterface.OnClickListener {

	private ImageViewerActivity activity;

	ImageViewerCloseListener(final ImageViewerActivity activity_) {
		activity = activity_;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
		activity.finish();
	}

}
