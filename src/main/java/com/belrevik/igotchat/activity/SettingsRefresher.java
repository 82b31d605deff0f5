package com.belrevik.igotchat.activity;

/**
 * Runnable that refreshes the push status shown by the settings activity.
 */
final class SettingsRefresher implements Runnable {

	private SettingsActivity activity;

	SettingsRefresher(final SettingsActivity activity_) {
		activity = activity_;
	}

	public final void run() {
		activity.updatePushStatus();
	}
}
