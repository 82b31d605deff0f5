/*
 * Runnable that calls updatePushStatus on the given settings activity each time it runs.
 */
package com.belrevik.igotchat.activity;

final class SettingsRefresher implements Runnable {

	private SettingsActivity activity;

	SettingsRefresher(final SettingsActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		activity.updatePushStatus();
	}
}
