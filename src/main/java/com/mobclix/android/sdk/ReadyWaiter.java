package com.mobclix.android.sdk;

/**
 * Runnable for waiting (up to 10 seconds) for AdManager to be ready.
 *
 */
final class ReadyWaiter implements Runnable {
	
	private AdLoader owner;
	
	ReadyWaiter(AdLoader o) {
		owner = o;
	}
	
	@Override
	public final void run() {
		Long startTime = System.currentTimeMillis();
		try {
			// Busy-wait until the manager reports status 1 or the timeout passes
			while (owner.manager.getStatus() != 1 && (System.currentTimeMillis()-startTime) < 10000) {
			}
		} catch (Exception e) {
			return;
		}
		owner.readyHandler.sendEmptyMessage(0);
	}
}
