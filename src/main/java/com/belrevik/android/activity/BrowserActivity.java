/*
 * Shows a URI from the launching intent in a WebView with JavaScript and built-in zoom enabled,
 * titles the header from the intent's "title" extra, and routes header and navigation button
 * clicks to the WebView. A BrowserWebViewClient calls showProgress when a page starts and
 * dismissProgress when it finishes or fails. Because showProgress always dismisses first,
 * progressDialog holds at most one dialog at a time, and onDestroy dismisses whatever is left.
 */
package com.belrevik.android.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.belrevik.igotchat.R;

public class BrowserActivity extends Activity implements View.OnClickListener {
	
	private ProgressDialog progressDialog = null;
	private WebView webView;
	protected TextView titleView;
	protected Button leftButton;

	public BrowserActivity() {
		super();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_browser);
        WebView webView = (WebView) findViewById(R.id.webview);
        if (webView != null) {
        	// onClick reads this field, not the local variable, so the assignment must happen
        	// before any button can be pressed.
        	this.webView = webView;

            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(getIntent().getData().toString());
    		webView.setWebViewClient(new BrowserWebViewClient(this));

    	    webView.getSettings().setBuiltInZoomControls(true);
        }
        String title = getIntent().getStringExtra("title");
        
        findViewById(R.id.navigation_back).setOnClickListener(this);
        findViewById(R.id.navigation_forward).setOnClickListener(this);
        findViewById(R.id.navigation_refresh).setOnClickListener(this);
        findViewById(R.id.navigation_home).setOnClickListener(this);
        
        titleView = (TextView) findViewById(R.id.header_title);
        leftButton = (Button) findViewById(R.id.header_left_button);
        leftButton.setOnClickListener(this);
        
        titleView.setText(title);
        
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here drops a dialog that a page load started but never ended before the
		// activity went away.
		dismissProgress();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_left_button:
			finish();
			break;
		case R.id.navigation_back:
			webView.goBack();
			break;
		case R.id.navigation_forward:
			webView.goForward();
			break;
		case R.id.navigation_refresh:
			webView.reload();
			break;
		case R.id.navigation_home:
			// Home reloads the intent's data URI, the same address loaded in onCreate.
			webView.loadUrl(getIntent().getData().toString());
			break;
		default:
			break;
		}
		
	}
	

	/**
	 * Dismisses a showing dialog, also while finishing, so its window does not outlive the
	 * activity; the field is cleared either way, so repeated calls do nothing.
	 */
	public final void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	/**
	 * Dismissing first keeps a single dialog even when pages start back to back, and no new dialog
	 * is attached once the activity is finishing.
	 */
	public final void showProgress(String message) {
		dismissProgress();
		if (!isFinishing()) {
			progressDialog = ProgressDialog.show(this, "", message, true);
		}
	}
}
