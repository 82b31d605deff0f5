/*
 * Shows the image at the intent's data URI full screen, decoded at a sample size fitted to the
 * display and rotated when its orientation differs from the screen's. The bitmap is decoded in
 * onStart and cleared in onStop, so it is held only while the screen is visible. Tapping the image
 * shows or hides the nav bar. The right button starts ImageSaveTask on the same URI, and the left
 * button closes the screen.
 */
package com.belrevik.igotchat.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.belrevik.android.image.Bitmaps;
import com.belrevik.android.view.DialogUtils;
import com.belrevik.igotchat.R;
import com.belrevik.igotchat.view.NavBarHolder;

import java.io.IOException;

public class ImageViewerActivity extends Activity 
	implements View.OnClickListener, View.OnTouchListener {
	private ImageView imageView;
	NavBarHolder header;
	private ImageSaveTask saveTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image_viewer);
		imageView = (ImageView) findViewById(R.id.image);
		imageView.setOnTouchListener(this);
	    imageView.setScaleType(ScaleType.FIT_XY);
		header = new NavBarHolder(findViewById(R.id.Header));
		header.setNavClickListener(this);
		header.title.setText("");
		NavBarHolder.setTextOn(header.navLeft, getString(R.string.button_back));
		NavBarHolder.setTextOn(header.navRight, getString(R.string.button_save));
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			boolean orientation = dm.heightPixels > dm.widthPixels;
			final Uri u = getIntent().getData();
			final Options bounds = Bitmaps.decodeBounds(u);
			// Rotation is needed when exactly one of screen and image is portrait. On a 480x800
			// screen a 1600x1200 image gives true XOR false, so rotate is true and the target size
			// becomes 800x480, matching the image before it is turned.
			boolean rotate = orientation ^ bounds.outHeight > bounds.outWidth;
			Bitmap p = Bitmaps.decodeSampled(u, Bitmaps.calculateInSampleSize(bounds,
					rotate ? dm.heightPixels : dm.widthPixels,
					rotate ? dm.widthPixels : dm.heightPixels));
			if (rotate) {
				Bitmap r = Bitmaps.rotate(p);
				// rotate may hand back the same bitmap, so the source is recycled only when a new
				// bitmap was made.
				if (r != p) Bitmaps.recycle(p);
				p = r;
			}
			imageView.setImageBitmap(p);
		} catch (IOException e) {
			DialogUtils.showCancelDialog(this, "Unable to access Image.", new ImageViewerCloseListener(this));
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		imageView.setImageBitmap(null);
	}

	public void onClick(View v) {
		if (v == header.navLeft) {
			imageView.setImageBitmap(null);
			finish();
		} else if (v == header.navRight) {
			// Disabled so that further taps cannot start a second save.
			header.navRight.setEnabled(false);
			saveTask = new ImageSaveTask(this);
			saveTask.execute(getIntent().getData());
		}
	}

	public boolean onTouch(View v, MotionEvent e) {
		header.root.setVisibility(header.root.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		return false;
	}
}
