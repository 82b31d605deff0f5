package com.mobclix.android.sdk;

import android.graphics.Color;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.lang.reflect.Method;

final class WebContentView extends AlignedLayout {
	private String html;
	private WebView webView;
	final AdView parent;
	
	WebContentView(AdView parentAdView, String html, AdView parent) {
		super(parentAdView, parent);
		this.parent = parentAdView;
		this.html = html;
		// Any failure while building the web view leaves this layout without it.
		try {
			// Create the web view and set layout parameters, disabling some features
			webView = new WebView(parentAdView.view.getContext());
			webView.setHorizontalScrollBarEnabled(false);
			webView.setVerticalScrollBarEnabled(false);
			webView.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT
			));
			// A fully transparent background lets the container's color show through.
			webView.setBackgroundColor(Color.TRANSPARENT);
			
			// Configure the web view settings
			WebSettings settings = webView.getSettings();
			settings.setSupportZoom(false);
			settings.setJavaScriptEnabled(true);
			try {
				// Reflection call to disable the built-in zoom controls where available
				Method m = settings.getClass().getDeclaredMethod("setBuiltInZoomControls", Boolean.TYPE);
				m.invoke(settings, false);
			} catch(Exception e) {}
			webView.setWebViewClient(new AdWebViewClient(this));
			webView.loadDataWithBaseURL(null, this.html, "text/html", "utf-8", null);
			// Set the initial scale of the content
			webView.setInitialScale(this.parent.scale(100));
			webView.setFocusable(false);
			addView(webView);
		} catch (Exception e) {}
	}
}
