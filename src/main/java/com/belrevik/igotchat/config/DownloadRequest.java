/*
 * Downloads an API response body straight into a file instead of keeping it as JSON text. execute
 * repeats ApiRequest's server and auth checks, posts the form, and passes this object as the
 * ResponseHandler. The client then calls handleResponse, which validates the response and streams
 * the body to outputFile while publishing a percentage under progressKey. The ApiResponse stored
 * afterwards holds the file's absolute path in its json field. AppExceptions raised by the checks
 * are wrapped in ClientProtocolException inside the handler and unwrapped again in execute.
 */
package com.belrevik.igotchat.config;

import com.belrevik.igotchat.error.AppException;
import com.belrevik.igotchat.error.ReachabilityException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.protocol.HTTP;

public final class DownloadRequest extends ApiRequest implements ResponseHandler {
    public DownloadRequest(String path, List parms, File file, Object tag, String progressKey) {
        super(path, parms, tag);
        this.outputFile = file;
        this.progressKey = progressKey;
    }

    @Override
    public final ApiRequest execute() throws AppException {
        checkServer();
        checkAuth(path);

        System.currentTimeMillis();

        try {
            final String url = ServerConfig.getEndPoints().concat(path);
            final HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(buildEntity());

            ApiHttpClient client;

            // ClientProtocolException is a kind of IOException, so a response rejected by
            // checkResponse also triggers this single retry with a new client. The retry reopens
            // and truncates outputFile.
            try {
                client = ApiHttpClient.newClient();
                response = new ApiResponse(this,
                        (String) client.execute(httpPost, this));
            } catch (IOException e) {
                client = ApiHttpClient.newClient();
                response = new ApiResponse(this,
                        (String) client.execute(httpPost, this));
            }
        } catch (ClientProtocolException e) {
            // The wrapped AppException is unwrapped so callers see the same errors as
            // ApiRequest.execute gives.
            Throwable cause = e.getCause();
            // After the retry also fails, the wrapped AppException is rethrown as it is, so a
            // server or API error is not reported as unreachable.
            if (cause != null && cause instanceof AppException) {
                throw (AppException) cause;
            }
            throw new ReachabilityException(102, e);
        } catch (IOException e) {
            throw new ReachabilityException(102, e);
        } finally {
            onFinished();
        }

        return this;
    }

    @Override
    protected final void checkResponse(HttpResponse resp) throws AppException {
        super.checkResponse(resp);
        // all this does is assert that we received data as required for
        // downloads.
        if (resp.getHeaders(HTTP.CONTENT_LEN).length != 1) {
            throw new IllegalStateException("Missing Content-Length header");
        }
    }

    private String writeResponseToFile(final HttpResponse response) throws IOException {

        // HttpResponse -> Object handleResponse(HttpResponse)
        // called from inside of execute with exception handling.
        try {
            checkResponse(response);
        } catch (AppException e) {
            // ResponseHandler may only throw IOException, so the AppException rides inside a
            // ClientProtocolException.
            throw new ClientProtocolException(e);
        }

        final long contentLength;
        final HttpEntity entity = response.getEntity();
        // FileOutputStream creates the file or truncates an existing one.
        final OutputStream fos = new FileOutputStream(outputFile);
        int bufferLen;
        int totalLen = 0;
        byte[] buf = new byte[32 * 1024];
        final InputStream is;

        contentLength = entity.getContentLength();

        is = entity.getContent();

        try {
            while ((bufferLen = is.read(buf)) > 0) {
                fos.write(buf, 0, bufferLen);
                totalLen += bufferLen;
                // Percent of the declared length: after 50000 of 200000 bytes, round(0.25 * 100)
                // gives 25.
                progress = Math.round(totalLen / (float) contentLength * 100);
                publishProgress();
            }

            fos.flush();
        } finally {
            // Both streams are closed even when a read or write fails partway through.
            fos.close();
            is.close();
        }

        // This path becomes the json text of the ApiResponse built in execute.
        return outputFile.getAbsolutePath();
    }

    public final Object handleResponse(HttpResponse httpResponse) throws IOException {
        return writeResponseToFile(httpResponse);
    }

    private File outputFile;
}
