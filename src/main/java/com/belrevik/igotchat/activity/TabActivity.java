/*
 * List screen that shows the tab buttons layout without a title bar. The window feature is
 * requested before setContentView, as Android requires.
 */
package com.belrevik.igotchat.activity;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.Window;

import com.belrevik.igotchat.R;

/**
 * Display the tab buttons.
 */
public class TabActivity extends ListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_tabs);
    }
}
