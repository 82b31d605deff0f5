package com.belrevik.igotchat.config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.mime.content.FileBody;

/**
 * File part of an UploadRequest body that reports upload progress to that request while the file
 * is streamed.
 */
final class FileUploadBody extends FileBody {

    /**
     * Creates a file body that reports its upload progress to the given
     * request.
     */
    public FileUploadBody(UploadRequest request, final File file, final String fileName) {
        super(file, fileName);

        this.request = request;
        this.fileLength = file.length();
        this.bytesWritten = 0;

        // show 0% progress
        request.progress = 0;
        // Publishing here posts 0% when UploadRequest.buildEntity creates this body, before any
        // byte is sent.
        request.publishProgress();
    }

    /**
     * Copies the file to the stream, publishing the progress after each
     * chunk written.
     */
    @Override
    public final void writeTo(final OutputStream out) throws IOException {
        final byte[] tmp = new byte[32768];
        final InputStream in = getInputStream();
        int n;

        System.currentTimeMillis();

        try {
            while ((n = in.read(tmp)) > 0) {
                out.write(tmp, 0, n);
                // Each chunk is flushed before its progress is reported, so the figure follows
                // bytes handed to the stream.
                out.flush();

                bytesWritten += n;
                // the upload accounts for at most half of the reported progress
                float progress = (((float) bytesWritten) / (fileLength * 2));
                request.progress = Math.round(progress * 100f);
                request.publishProgress();
            }
        } finally {
            in.close();
        }

        System.currentTimeMillis();
    }

    private UploadRequest request;
    private long fileLength = 0;
    private long bytesWritten = 0;
}
