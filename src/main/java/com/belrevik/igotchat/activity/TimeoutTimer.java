/*
 * Thirty-second timeout for a GPS search that ticks every second doing nothing, then calls
 * host.stopSearch(false) when time runs out.
 */
package com.belrevik.igotchat.activity;

import android.os.CountDownTimer;

final class TimeoutTimer extends CountDownTimer {
    private GpsLocationListener host;

    TimeoutTimer(GpsLocationListener host) {
        super(30000L, 1000L);
        this.host = host;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
    }

    @Override
    public final void onFinish() {
        host.stopSearch(false);
    }
}
