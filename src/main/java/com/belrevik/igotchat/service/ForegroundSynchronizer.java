package com.belrevik.igotchat.service;

import com.belrevik.android.Logger;
import com.belrevik.android.NetworkUtils;
import com.belrevik.igotchat.core.App;
import com.belrevik.igotchat.message.User;

/**
 * Synchronizes messages on its own thread while the app is in the foreground.
 */
public final class ForegroundSynchronizer extends BackgroundSynchronizer {

	private boolean running;
	private Thread syncThread;
	
	public ForegroundSynchronizer() {
		running = true;
	}
	
	/**
	 * A new thread is created only when none is alive. Calling start while the old thread is still
	 * alive just sets running back to true and lets that thread continue.
	 */
	public synchronized void start() {
		running = true;
		if (syncThread == null || !syncThread.isAlive()) {
			syncThread = new Thread(this);
			syncThread.setName("ForegroundSynchronizer");
			syncThread.start();
		}
	}
	
	public synchronized void stop() {
		running = false;
	}
		
	@Override
	public final void run() {
		Logger.info("[ForegroundSynchronizer] starting up");
		
		boolean canRun;
		User user;
		SyncRequest syncRequest = new SyncRequest(false);
		
		while (true) {
			// The loop ends when stopped, when this thread is no longer syncThread, or when the
			// app leaves the foreground.
			if (!running) {
				canRun = false;
			} else if (!Thread.currentThread().equals(syncThread)) {
				Logger.warn("[ForegroundSynchronizer] Overlapped Thread");
				canRun = false;
			} else {
				canRun = App.syncManager.isAppInForeground();
			}
			
			if (!canRun)
				return;
			
			try {
				// 10s is the wait used when no user could be loaded or there is no network.
				syncRequest.timeoutMs = 10000;
				user = null;
				if (NetworkUtils.isConnected(App.instance)) {
					user = User.currentOrLoad();
					if (user != null) {
						Logger.info("[ForegroundSynchronizer] Syncing... [%s]", Thread.currentThread().getId());
						syncRequest.timeoutMs = SyncManager.RETRY_INTERVALS[user.timeIntervalMode];
						syncMessages(syncRequest, user);
					}
				}
				runSyncRequest(syncRequest, user);
			} catch (RuntimeException ex) { 
				/* if message is 'Can't create handler inside thread that has not called Looper.prepare' 
				 * pause Foreground synchronization
				 * */
				Logger.error(ex);
				// Only this message, whatever thread it names, stops the loop. Other runtime errors
				// are logged and the loop continues.
				if (String.valueOf(ex.getMessage()).startsWith("Can't create handler inside thread"))
					running = false;
			} catch (Exception ex) {
				Logger.error(ex);
			}
		}
	}

	@Override
	protected final void runSyncRequest(SyncRequest syncRequest, User user) {
		// A timeout of 0 or less skips both the request and the sleep, so the next pass starts at
		// once. An interrupt only cuts the sleep short.
		if (syncRequest.timeoutMs > 0) {
			super.runSyncRequest(syncRequest, user);
			try {
				Thread.sleep(syncRequest.timeoutMs);
			} catch(InterruptedException ignore) { }			
		}
	}
}
