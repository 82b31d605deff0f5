/*
 * Shows or hides the settings screen's maintenance label according to ServerConfig.isMaintMode()
 * whenever the server config table changes. The Handler supplied by SettingsActivity decides which
 * thread runs onChange.
 */
package com.belrevik.igotchat.activity;

import android.database.ContentObserver;
import android.os.Handler;
import android.view.View;

import com.belrevik.igotchat.config.ServerConfig;

/** Handles changes to the settings table. */
public final class SettingsObserver extends ContentObserver {
    private SettingsActivity activity;

    public SettingsObserver(SettingsActivity activity, Handler handler) {
        super(handler);
        this.activity = activity;
    }

    @Override
    public final void onChange(boolean selfChange) {
        activity.maintModeLabel.setVisibility(ServerConfig.isMaintMode() ? View.VISIBLE : View.INVISIBLE);
    }
}
