package com.mobclix.android.sdk;

import android.view.View;

/*
 * A no operation click listener
 */
final class NoOpClickListener implements View.OnClickListener {
	private AdCreative host;

	/**
	 * Setting this listener makes clicks on a view do nothing.
	 */
	NoOpClickListener(AdCreative host) {
		this.host = host;
	}

	/* Do absolutely nothing */
	public final void onClick(View v){
	}
}
