/*
 * Browser screen that, after the base onCreate has built its views, applies text styles 1 and 2 to
 * the inherited left button and title view.
 */
package com.belrevik.igotchat.activity;

import android.os.Bundle;
import android.view.View;

import com.belrevik.android.activity.BrowserActivity;
import com.belrevik.android.TextStyles;

public class WebViewActivity extends BrowserActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextStyles.applyStyle(1, leftButton);
        TextStyles.applyStyle(2, titleView);
    }
}
