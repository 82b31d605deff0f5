/*
 * Refreshes the given ad view whenever any message arrives, ignoring the message's contents, on
 * the handler's thread.
 */
package com.mobclix.android.sdk;

import android.os.Handler;
import android.os.Message;

final class ContainerRefreshHandler extends Handler {
    private AdView container;
    
    ContainerRefreshHandler(AdView container) {
        this.container = container;
    }
    
    @Override
    public final void handleMessage(Message m) {
        this.container.refresh();
    }
}
