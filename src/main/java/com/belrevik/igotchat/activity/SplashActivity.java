/*
 * Splash screen that builds a full-screen logo in code and, two seconds later, has
 * MainRedirectHandler handle message 1000007. During creation it resets ProfileCheckObserver's
 * dialog-shown flag and, if a current user can be loaded, starts ActionTask for that user in the
 * background. onDestroy detaches the logo drawable's callback so the drawable no longer points at
 * the destroyed view.
 */
package com.belrevik.igotchat.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.belrevik.igotchat.R;
import com.belrevik.igotchat.core.ProfileCheckObserver;
import com.belrevik.igotchat.message.User;

public class SplashActivity extends Activity {
    private MainRedirectHandler redirectHandler;
    private ImageView logo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, which is called further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout mainFrame = new LinearLayout(this);
        LayoutParams mainFrameParams = new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        mainFrameParams.setMargins(0, 0, 0, 0);
        mainFrame.setLayoutParams(mainFrameParams);

        this.logo = new ImageView(this);
        this.logo.setImageResource(R.drawable.splash);
        this.logo.setScaleType(ScaleType.FIT_XY);
        LayoutParams imageParams = new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        imageParams.setMargins(0, 0, 0, 0);
        this.logo.setLayoutParams(imageParams);

        mainFrame.addView(this.logo, imageParams);
        setContentView(mainFrame);

        redirectHandler = new MainRedirectHandler(this);
        // The redirect message is sent 2000 ms after creation, which is how long the logo is
        // shown.
        redirectHandler.sendEmptyMessageDelayed(1000007, 2000);

        ProfileCheckObserver.resetDialogShown();
        // Try to perform action in background
        User user = User.currentOrLoad();
        // Without a stored user, only the redirect runs.
        if (user != null) {
            new ActionTask().execute(user);
        }
    }

    @Override
    public void onDestroy() {
        this.logo.getDrawable().setCallback(null);
        super.onDestroy();
    }
}
