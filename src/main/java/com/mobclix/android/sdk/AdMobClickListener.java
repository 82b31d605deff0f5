/*
 * Click listener that the creative sets on the reflected network view. onClick only iterates over
 * the host view's listeners.
 */
package com.mobclix.android.sdk;

import android.view.View;

final class AdMobClickListener implements View.OnClickListener {
    private AdMobCreative owner;
    AdMobClickListener(AdMobCreative owner) {
        this.owner = owner;
    }
    
    @Override
    public final void onClick(View v) {
        // Listeners are walked but not notified.
        for (Object listener : this.owner.owner.hostView.listeners) {}
    }
}
