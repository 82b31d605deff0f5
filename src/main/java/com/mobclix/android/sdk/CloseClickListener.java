package com.mobclix.android.sdk;

import android.view.View;

/**
 * 
 * Listener that closes the inset browser activity.
 *
 */
final class CloseClickListener implements View.OnClickListener {
	
	private BrowserView browserView;
	
	CloseClickListener(BrowserView browser) {
		browserView = browser;
	}
	
	/** {@inheritDoc} */
	@Override
	public final void onClick(View v) {
        browserView.activity.finish();
    }
}
