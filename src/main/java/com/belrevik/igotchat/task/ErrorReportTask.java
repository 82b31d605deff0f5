/*
 * Builds the report text in the constructor, on the caller's thread, and logs the exception there.
 * doInBackground later sends that text together with the device info through
 * ApiRequests.logRequest. If there is no network connection when the task runs, the report is
 * neither sent nor kept.
 */
package com.belrevik.igotchat.task;

import android.os.AsyncTask;
import android.os.Looper;

import com.belrevik.android.Logger;
import com.belrevik.android.NetworkUtils;
import com.belrevik.igotchat.config.ApiRequests;
import com.belrevik.igotchat.core.App;
import com.belrevik.igotchat.message.User;

/**
 * Builds an error report and sends it in the background when a network connection is available.
 */
public final class ErrorReportTask extends AsyncTask {

    /**
     * Fixed at construction, so later changes to the exception or the extra data do not show in
     * the report.
     */
    private final String errorMessage;

    @Override
    protected final Object doInBackground(Object... params) {

        if (NetworkUtils.isConnected(App.instance)) {
            ApiRequests.logRequest(App.deviceInfoJson, errorMessage).executeSafely();
        }

        return null;
    }

    public ErrorReportTask(Throwable exception, Object... additionalData) {
        this.errorMessage = buildReport(exception, additionalData);
    }

    private static String buildReport(Throwable exception, Object... additionalData) {

        StringBuffer buffer = new StringBuffer();
        try {
            User me = User.currentOrLoad();
            Thread mainThread = Looper.getMainLooper().getThread();
            // True when the report is built on the main looper's thread; this describes where the
            // constructor ran, not where the exception was thrown.
            boolean isUIThreadEx = Thread.currentThread().equals(mainThread);

            Logger.error(exception);

            StackTraceElement[] trace = exception.getStackTrace();

            buffer.append(String.format("Exception: %s\r\n", exception.getClass().getName()));
            buffer.append(String.format("Message:   %s\r\n", exception.getMessage()));

            buffer.append("Additional data:\r\n");
            buffer.append(String.format("UIThread:  %b\r\n", isUIThreadEx));
            buffer.append(String.format("User:      %s\r\n", ((me == null) ? "(n/a)" : me.userName)));
            // One line per extra value, formatted with %s, so a null value prints as "null".
            for (Object o : additionalData) {
                buffer.append(String.format("Object - %s\r\n", o));
            }

            buffer.append("Stacktrace:\r\n");
            for (StackTraceElement element : trace) {
                buffer.append(String.format("  at line %d of %s.%s\r\n",
                    element.getLineNumber(), element.getClassName(), element.getMethodName()));
            }

        } catch (Exception ex) {
            // If building fails partway, the class name and message are appended after whatever
            // was already written, using LF line endings.
            buffer.append(exception.getClass().getName()).append("\n");
            buffer.append(exception.getMessage()).append("\n");
        }

        return buffer.toString();
    }
}
