/*
 * Stand-in for the ad network SDK, which cannot be had here: no ad network exists, so the SDK
 * answers "no ad" through its own PollHandler and listeners and the app hides its ad strip. It
 * does no network I/O.
 */
package com.mobclix.android.sdk;

import android.os.Handler;
import android.os.Looper;
import android.widget.ViewFlipper;

import java.util.Stack;
import java.util.Timer;

/** Creative container. The response format is unknown here, so it builds no creative and reports failure. */
final class AdView extends ViewFlipper {
    static boolean browserOpen;
    static boolean dialogShowing;

    AdLoader view;
    AdLoader hostView;
    AdLoader contentView;
    AdLoader loader;
    AdSession session;
    Stack<Thread> fetchThreads = new Stack<Thread>();
    Stack<Thread> pendingThreads = new Stack<Thread>();
    Handler handler = new Handler(Looper.getMainLooper());
    Handler loadHandler = new Handler(Looper.getMainLooper());
    Thread redirectThread;
    Thread callbackThread;
    int currentIndex;
    int creativeCount;
    boolean loop;
    Timer flipTimer = new Timer();

    AdView(final AdLoader loader, String response, boolean b) {
        super(loader.getContext());
        this.view = loader;
        this.hostView = loader;
        this.contentView = loader;
        this.loader = loader;
        this.session = loader.session;
        handler.post(new Runnable() {
            public void run() {
                if (!loader.stopped) {
                    for (LoadListener listener : loader.listeners) {
                        listener.onLoadFailed(loader, -503);
                    }
                }
            }
        });
    }

    void refresh() {
    }

    int scale(int v) {
        return Math.round(v * loader.scaleFactor);
    }

    int computeScaledSize(int v) {
        return Math.round(v * loader.scaleFactor);
    }
}
