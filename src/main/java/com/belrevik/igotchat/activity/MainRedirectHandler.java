/*
 * Handles messages for an activity: when either of two message codes arrives, it sends the
 * activity back to MainActivity and finishes it. The activity is held weakly, so messages that
 * arrive after it is collected are dropped.
 */
package com.belrevik.igotchat.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.belrevik.igotchat.core.App;

import java.lang.ref.WeakReference;

final class MainRedirectHandler extends Handler {
    
    private final WeakReference activityRef;
    
    MainRedirectHandler(Activity activity) {
        this.activityRef = new WeakReference(activity);
    }
    
    @Override
    public final void handleMessage(Message msg) {
        final Activity activity = (Activity) this.activityRef.get();
        
        if (activity != null) {
            switch (msg.what) {
            // Return to the main screen
                case 1000005:
                // Both codes share one path; any other code goes only to the default handling
                // below.
                case 1000007:
                    Intent intent = new Intent(Intent.ACTION_MAIN, null,
                            App.instance.getApplicationContext(), MainActivity.class);
                    activity.startActivity(intent);
                    activity.finish();
            }
            
            super.handleMessage(msg);
        }
    }
}
