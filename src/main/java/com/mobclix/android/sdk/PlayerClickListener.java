package com.mobclix.android.sdk;

import android.view.View;

final class PlayerClickListener implements View.OnClickListener{
	private AdSession parent;
	PlayerClickListener(AdSession parent) {
		this.parent = parent;
	}
	public final void onClick(View view) {
		if (this.parent.prepared) { //avoid case where touched before the player was ready to play
			this.parent.placeholder.setVisibility(View.GONE);
			// The isPlaying check means repeated taps do not restart playback that is already
			// running.
			if (!this.parent.player.isPlaying()) {
				this.parent.player.start();
			}
		 }
	}
}
