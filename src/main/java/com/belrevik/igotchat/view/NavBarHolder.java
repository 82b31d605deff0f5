/*
 * Finds the nav bar's left and right buttons, title and progress bar under a given root once and
 * keeps them in public fields. Both buttons share one click listener, which must tell them apart
 * by the view it gets. The static helpers cast their view to TextView or ImageButton, throwing
 * ClassCastException for any other type.
 */
package com.belrevik.igotchat.view;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrevik.igotchat.R;

public final class NavBarHolder {

    public View root, navLeft, navRight;
    public TextView title;
    public ProgressBar progressBar;

    public NavBarHolder(View root) {
        this.root = root;
        this.navLeft = this.root.findViewById(R.id.ButtonNavLeft);
        this.navRight = this.root.findViewById(R.id.ButtonNavRight);
        this.title = (TextView) this.root.findViewById(R.id.title);
        this.progressBar = (ProgressBar) this.root.findViewById(R.id.ProgressBar);
    }

    public final void setNavClickListener(View.OnClickListener listener) {
        this.navLeft.setOnClickListener(listener);
        this.navRight.setOnClickListener(listener);
    }

    public final void setProgressVisible(boolean visible) {
        // INVISIBLE, not GONE, so the bar keeps its space in the layout.
        this.progressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public static void setTextOn(View view, String text) {
        TextView textView = (TextView) view;
        textView.setText(text);
    }

    public static void setImageOn(View view, int resId) {
        ImageButton imageButton = (ImageButton) view;
        imageButton.setImageResource(resId);
    }
}
