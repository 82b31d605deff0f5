/*
 * Builds the inset browser's content from a JSON argument string holding the URL, optional cached
 * HTML and a browser type. It sets up a JavaScript-enabled WebView wired to the custom WebView and
 * chrome clients, then loads either the URL or the cached HTML. For the minimal browser type it
 * also overlays a small round close button that finishes the browser activity.
 */
package com.mobclix.android.sdk;

import android.app.Activity;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.ArcShape;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * View for the inset browser activity.
 *
 */
final class BrowserView extends RelativeLayout {

	final MobclixBrowserActivity activity;
    WebView webView;
    /**
     * These initial values match the defaults used when a key is missing: no cached HTML and the
     * standard browser type.
     */
    private String url, cachedHtml = "", browserType = "standard";
    Activity hostActivity;

    BrowserView(MobclixBrowserActivity ac, Activity a, String args) {
        super(a);
        activity = ac;
        hostActivity = a;

        // If the argument string is not valid JSON, parser stays null, so each getString below
        // throws and its catch supplies the default value.
        JSONObject parser = null;
        try {
        	parser = new JSONObject(args);
        } catch (JSONException e) {
        	url = "http://www.adnetwork.example";
        }
        try {
        	url = parser.getString("url");
        } catch (Exception e) {
        	url = "http://www.adnetwork.example";
        }

        try {
        	cachedHtml = parser.getString("cachedHTML");
        } catch (Exception e) {
        	cachedHtml = "";
        }

        try {
        	browserType = parser.getString("browserType");
        } catch (Exception e) {
        	browserType = "standard";
        }

		webView = new WebView(a);
		activity.setProgressBarVisibility(true);
		webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new BrowserWebViewClient(this));
        webView.setWebChromeClient(new BrowserChromeClient(this));
        webView.setLayoutParams(new RelativeLayout.LayoutParams(
        		ViewGroup.LayoutParams.FILL_PARENT,
        		ViewGroup.LayoutParams.FILL_PARENT));
        // With no cached HTML the URL is fetched; otherwise the cached markup is rendered with the
        // URL as its base, so relative links in it resolve against that URL.
        if(cachedHtml.equals("")) {
            webView.loadUrl(url);
        } else {
        	webView.loadDataWithBaseURL(url,cachedHtml,"text/html","utf-8",null);
        }
        this.addView(webView);

		// Add the close button
		Log.v(activity.logTag, "BROWSER TYPE: " + browserType);
		if (browserType.equals("minimal")) {
			// The close button is 30 dp square and sits 5 dp from the top-left corner, with every
			// size converted to pixels for the screen density.
			LayoutParams layoutParams = new RelativeLayout.LayoutParams(activity.dpToPix(30), activity.dpToPix(30));
			layoutParams.setMargins(activity.dpToPix(5), activity.dpToPix(5), 0, 0);
			ImageView closeButton = new ImageView(activity);
			closeButton.setLayoutParams(layoutParams);
			closeButton.setImageResource(android.R.drawable.ic_notification_clear_all);
			ShapeDrawable background = new ShapeDrawable(new ArcShape(0, 360));
			background.setPadding(activity.dpToPix(-7), activity.dpToPix(-7), activity.dpToPix(-7), activity.dpToPix(-7));
			closeButton.setBackgroundDrawable(background);
			closeButton.setOnClickListener(new CloseClickListener(this));
			this.addView(closeButton);
		}
    }
}
