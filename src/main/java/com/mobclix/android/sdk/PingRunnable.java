/*
 * Sends a GET request to a URL with the SDK's user agent, ignoring the response and any error.
 */
package com.mobclix.android.sdk;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Pings the url specified.
 *
 */
final class PingRunnable implements Runnable {
	
	private AdView adView;
	private String url;
	
	PingRunnable(AdView a, String u) {
		adView = a;
		url = u;
	}
	
	@Override
	public final void run() {
		// Ping the specified URL as a GET request
		HttpURLConnection con = null;
		try {
			URL u = new URL(url);
			con = (HttpURLConnection) u.openConnection();
			con.setRequestMethod("GET");
			con.setRequestProperty("User-Agent", adView.loader.manager.getUserAgent());
			// connect only opens the connection and no body is read; the finally block disconnects
			// whether or not connecting succeeded.
			con.connect();
		} catch (Exception e) {
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}
}
