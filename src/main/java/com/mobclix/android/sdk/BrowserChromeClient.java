/*
 * Forwards page-load progress from the browser's WebView to the host activity's window progress
 * bar.
 */
package com.mobclix.android.sdk;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Chrome client for inset browser activity.
 *
 */
final class BrowserChromeClient extends WebChromeClient {
	
	private BrowserView browserView;
	
	BrowserChromeClient(BrowserView browser) {
		super();
		browserView = browser;
	}
	
	@Override
	public final void onProgressChanged(WebView view, int progress) {
		// WebView reports progress from 0 to 100 while the window progress bar runs from 0 to
		// 10000, so a progress of 50 becomes 5000.
		browserView.hostActivity.setProgress(progress*100);
	}
}
