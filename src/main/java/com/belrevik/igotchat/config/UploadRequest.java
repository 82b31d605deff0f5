/*
 * Sends the form parameters together with one file as a multipart POST, reusing ApiRequest.execute
 * and changing only the body and the cleanup. buildEntity puts the file part first under
 * fieldName, wrapped in FileUploadBody so bytes written drive progress, then adds each name/value
 * pair as a UTF-8 text part. onFinished deletes the file once the request ends, whether it
 * succeeded or failed, because execute calls it from finally.
 */
package com.belrevik.igotchat.config;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.Consts;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public final class UploadRequest extends ApiRequest {

    public UploadRequest(String path, ArrayList parms, String fieldName, File file,
            String fileName, Object tag, String progressKey) {
        super(path, parms, tag);
        this.file = file;
        this.fileName = fileName;
        this.fieldName = fieldName;
        this.progressKey = progressKey;
    }

    @Override
    protected final HttpEntity buildEntity() throws UnsupportedEncodingException {
        System.currentTimeMillis();
        final MultipartEntity multiPartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        // Building this body publishes 0% at once; the upload itself then reports at most 50%.
        FileBody redirectFileBody = new FileUploadBody(this, file, fileName);

        multiPartEntity.addPart(fieldName, redirectFileBody);

        // Every element of params must be a NameValuePair, because each one is cast.
        for(Object object : params) {
            NameValuePair pair = (NameValuePair)object;
            multiPartEntity.addPart(pair.getName(), new StringBody(pair.getValue(), ContentType.create("text/plain", Consts.UTF_8)));
        }

        return multiPartEntity;
    }

    @Override
    protected final void onFinished() {
        // The local file is removed after every attempt, including failed ones.
        file.delete();
        file = null;
    }

    private String fieldName;
    private File file;
    private String fileName;
}
