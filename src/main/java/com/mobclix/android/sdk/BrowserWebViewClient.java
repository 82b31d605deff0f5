/*
 * Keeps web links inside the inset browser and hands any other URI scheme to the system through a
 * view intent.
 */
package com.mobclix.android.sdk;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Custom WebViewClient for the inset browser activity.
 *
 */
final class BrowserWebViewClient extends WebViewClient {
	
	private BrowserView browserView;
	
	BrowserWebViewClient(BrowserView browser) {
		super();
		browserView = browser;
	}
	
	@Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        // A URL with no scheme, or with http or https, loads in this same WebView; any other
        // scheme starts an external activity instead.
        if (uri.getScheme() == null || uri.getScheme().equals("http") || uri.getScheme().equals("https")) {
		    view.loadUrl(url);
        } else {
        	Intent linkIntent = new Intent(android.content.Intent.ACTION_VIEW, uri);
        	browserView.activity.startActivity(linkIntent);
        }
    	// Returning true tells the WebView the load was handled here, so it does not load the URL
    	// a second time itself.
    	return true;
    }
    
	@Override
    public final void onPageFinished(WebView view, String url)
    {
    }
}
