package com.belrevik.igotchat.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belrevik.android.WakefulIntentService;

/** Target of the sync alarm: wakes the device and starts the SyncService. */
public class SyncAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        WakefulIntentService.acquireWakeLock(context);
        context.startService(new Intent(context, SyncService.class));
    }
}
