package com.mobclix.android.sdk;

import java.util.TimerTask;

/**
 * Timer task that sends an empty message to the ad view's handler.
 */
final class LocationTimeoutTask extends TimerTask {
	/**
	 * Runs on the Timer's own thread, so the work is handed to the ad view's handler as message 0.
	 */
	private AdView parent;
	
	LocationTimeoutTask(AdView parent) {
		this.parent = parent;
	}
	
	@Override
	public final void run() {
		parent.handler.sendEmptyMessage(0);
	}
}
