/*
 * Builds HTTP clients that all share one thread-safe connection manager and one set of parameters,
 * both prepared once in the static initializer when the class loads. Every client speaks HTTP 1.1,
 * draws from a pool of at most two connections in total, waits 15 s to connect and 45 s for data,
 * and reaches plain http on port 80 and https on 443. Each client also gets basic credentials
 * scoped to the service host on any port and has the expect-continue handshake turned off.
 * executeRequest makes a new client for every call, so callers share the pool but no client state.
 */
package com.belrevik.igotchat.config;

import com.belrevik.igotchat.core.StringTable;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public final class ApiHttpClient extends DefaultHttpClient {

    public static ApiHttpClient newClient() {
        ApiHttpClient client = new ApiHttpClient(connectionManager);
        client.getCredentialsProvider().setCredentials(authScope, credentials);
        client.getParams().setParameter("http.protocol.expect-continue", Boolean.FALSE);
        return client;
    }

    public static HttpResponse executeRequest(HttpUriRequest request) throws IOException {
        ApiHttpClient client = newClient();
        try {
            return client.execute(request);
        } catch (Throwable t) {
            throw t;
        }
    }

    private ApiHttpClient(ClientConnectionManager connectionManager) {
        // The static block has already filled params and built the manager by the time any
        // constructor runs, because it runs when the class is first loaded.
        super(connectionManager, params);
        getCredentialsProvider().setCredentials(authScope, credentials);
        getParams().setParameter("http.protocol.expect-continue", Boolean.FALSE);
    }

    private static final HttpParams params;
    private static final AuthScope authScope;
    private static final Credentials credentials;
    static {
        params = new BasicHttpParams();
        authScope = new AuthScope("www.chat-service.example", AuthScope.ANY_PORT);
        // Both parts of the credentials come from StringTable when the class loads; the resulting
        // value is shared by every client.
        credentials = new UsernamePasswordCredentials(StringTable.decodeFirst(), StringTable.decodeSecond());

        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        // The limit applies to the shared manager, so two connections are the ceiling across all
        // clients at once, not per client.
        ConnManagerParams.setMaxTotalConnections(params, 2);
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        // Both timeouts are in milliseconds: 15000 is the connect limit and 45000 the longest wait
        // between incoming data.
        HttpConnectionParams.setConnectionTimeout(params, 15000);
        HttpConnectionParams.setSoTimeout(params, 45000);

        // Built last because it needs both the finished params and the scheme registry.
        connectionManager = new ThreadSafeClientConnManager(params, registry);
    }
    private static final ClientConnectionManager connectionManager;
}
