/*
 * Click handler that only dismisses the dialog, whichever button was pressed.
 */
package com.belrevik.android.view;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
