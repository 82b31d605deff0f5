/*
 * Links WebView page events to the owning BrowserActivity's progress dialog: a page start shows a
 * "Loading..." dialog, and a finished or failed load dismisses it.
 */
package com.belrevik.android.activity;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class BrowserWebViewClient extends WebViewClient {
	
	private BrowserActivity activity;

	BrowserWebViewClient(BrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		
		activity.dismissProgress();
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		
		activity.showProgress("Loading...");
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		
		// If onPageFinished also runs for this load, the second dismissProgress call does nothing,
		// since the field is already cleared.
		activity.dismissProgress();
	}
}
