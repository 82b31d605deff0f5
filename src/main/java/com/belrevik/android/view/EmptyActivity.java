/*
 * Activity that does nothing beyond the base creation step; it sets no content view.
 */
package com.belrevik.android.view;

import android.app.Activity;
import android.os.Bundle;

public class EmptyActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
