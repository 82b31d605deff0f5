package com.mobclix.android.sdk;

import android.os.Handler;
import android.os.Message;

/**
 * Handler that flips the AdView to its next child, stopping at the end unless it loops.
 *
 */
final class FlipHandler extends Handler {

	private AdView adView;

	FlipHandler(AdView ac) {
		super();
		adView = ac;
	}

	@Override
	public final void handleMessage(Message msg) {
		int next = adView.currentIndex+1;
		if (next >= adView.creativeCount) {
			if (!adView.loop) {
				adView.flipTimer.cancel();
				return;
			} else {
				next = 0;
			}
		}
		adView.currentIndex = next;
		adView.showNext();
	}
}
