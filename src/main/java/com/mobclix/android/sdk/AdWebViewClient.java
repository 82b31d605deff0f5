/*
 * WebView client for web creatives that takes over every navigation. URLs containing the SDK
 * scheme, plain or percent-encoded, are pinged on a new thread. All other URLs open in an external
 * viewer. When a page finishes, cookies are synced and the ad view's load handler is signalled.
 */
package com.mobclix.android.sdk;

import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class AdWebViewClient extends WebViewClient {
    private WebContentView owner;
    AdWebViewClient(WebContentView owner) {
        this.owner = owner;
    }
    
    
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String errorUrl) {
        Uri uri = Uri.parse(errorUrl);
        if ((errorUrl.split("mobclix://").length > 1) || (errorUrl.split("mobclix%3A%2F%2F").length > 1)) {
            this.owner.parent.callbackThread = new Thread(new PingRunnable(this.owner.parent, errorUrl));
            this.owner.parent.callbackThread.start();
            // Listeners are walked but not notified.
            for (Object listener : this.owner.parent.hostView.listeners) {}
        } else {
            for (Object listener : this.owner.parent.hostView.listeners) {}
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            this.owner.getContext().startActivity(intent);
            CookieSyncManager.getInstance().sync();
        }
        // Returning true stops the WebView from loading any URL itself.
        return true;
    }
    
    @Override
    public final void onPageFinished(WebView view, String url) {
        CookieSyncManager.getInstance().sync();
        this.owner.getAdView().loadHandler.sendEmptyMessage(0);
    }
}
