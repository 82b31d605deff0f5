package com.belrevik.android.task;

import android.os.AsyncTask;

/** An AsyncTask with no parameters, cancelled without interrupting its work. */
public abstract class BackgroundTask extends AsyncTask<Void, Void, Object> {
    protected abstract Object doInBackground();

    @Override
    protected final Object doInBackground(Void... params) {
        return doInBackground();
    }

    public final void cancel() {
        cancel(false);
    }
}
