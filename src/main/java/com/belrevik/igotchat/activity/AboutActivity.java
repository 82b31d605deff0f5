/*
 * Shows a title-less about screen whose header has a left button labelled with the settings title
 * and a hidden right button. Tapping the header finishes the activity, and the version label is
 * filled from the installed package's versionName.
 */
package com.belrevik.igotchat.activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.belrevik.igotchat.R;
import com.belrevik.igotchat.core.App;
import com.belrevik.igotchat.view.NavBarHolder;

public class AboutActivity extends Activity implements View.OnClickListener {
	private NavBarHolder header;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about);
		header = new NavBarHolder(findViewById(R.id.Header));
		header.setNavClickListener(this);
		header.title.setText(R.string.title_about);
		NavBarHolder.setTextOn(header.navLeft, this.getString(R.string.title_settings));
		header.navRight.setVisibility(View.INVISIBLE);
		
		// Setup version information
		PackageManager pkgManager = this.getPackageManager();
		try {
			// Flag 0 asks for no extra package details; only versionName is read, so a versionName
			// of "1.2" displays as "Version: 1.2".
			PackageInfo pkg = pkgManager.getPackageInfo("com.belrevik.igotchat", 0);
			TextView tv = (TextView) findViewById(R.id.LabelVersion);
			tv.setText(String.format("Version: %s", pkg.versionName));
		} catch (PackageManager.NameNotFoundException e) {
			App.reportError(e);
		}
	}

	@Override
	public void onClick(View v) {
		// Any header click registered in onCreate finishes the activity, whichever nav view was
		// tapped.
		App.vibrate();
		this.finish();
	}
}
