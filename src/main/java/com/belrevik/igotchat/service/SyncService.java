package com.belrevik.igotchat.service;

import android.content.Intent;

import com.belrevik.android.WakefulIntentService;
import com.belrevik.igotchat.core.App;

/** Runs one background sync pass while the app is not in the foreground. */
public class SyncService extends WakefulIntentService {
    public SyncService() {
        super("SyncService");
    }

    @Override
    protected void doWork(Intent intent) {
        if (App.syncManager != null && !App.syncManager.isAppInForeground()) {
            new BackgroundSynchronizer().run();
        }
    }
}
