package com.belrevik.igotchat.config;

import com.belrevik.android.ProgressTracker;

/**
 * Posted to the main handler by publishProgress; run reads progressKey and progress when it
 * executes, not when posted.
 */
final class CallbackRunner implements Runnable {
    CallbackRunner(ApiRequest request) {
        this.request = request;
    }
    @Override
    public final void run() {
        ProgressTracker.getInstance().setProgress(request.progressKey, request.progress);
    }
    private ApiRequest request;
}
