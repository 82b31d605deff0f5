package com.mobclix.android.sdk;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/*
 * A wrapper class for HttpClients that sends stored cookies with the request
 * and stores the cookies the server returns.
 */
final class CookieHttpClient extends DefaultHttpClient {
	private String url;
	private HttpGet request;
	
	public CookieHttpClient(String url) {
		this.url = url;
		this.request = new HttpGet(this.url);
		// Cookies for this URL and the user agent are attached once, at construction, so each
		// instance serves a single URL.
		this.request.setHeader("Cookie", AdManager.getCookies(this.url));
		this.request.setHeader("User-Agent", AdManager.config.getUserAgent());
	}

	/* Executes the request; any failure yields null. */
	public final HttpResponse fetch() {
		try {
			HttpResponse response = this.execute(request);
			// Cookies are saved only after execute succeeds; an error from either call returns
			// null.
			AdManager.saveCookies(this.getCookieStore(), url);
			return response;
		} catch (Throwable t) {}
		return null;
	}
}
