/*
 * Runnable that shows its message as a short toast through the application context, on whichever
 * thread the caller runs it.
 */
package com.belrevik.igotchat.task;

import android.widget.Toast;

import com.belrevik.igotchat.core.App;

public final class ToastRunnable implements Runnable {

    private final String message;
    private final int duration;

    public ToastRunnable(String message) {
        this.message = message;
        duration = Toast.LENGTH_SHORT;
    }

    @Override
    public final void run() {
        Toast.makeText(App.instance.getApplicationContext(), message, duration).show();
    }
}
