/*
 * A frame layout whose background is the image at wallpaperUri, decoded to the view's new size on
 * each size change. If decoding fails, the background turns black and the error is logged.
 */
package com.belrevik.igotchat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.belrevik.android.Logger;
import com.belrevik.android.image.BitmapDecoder;
import com.belrevik.android.image.ResizeSpec;
import com.belrevik.igotchat.core.App;

import java.io.IOException;

public class WallpaperFrameLayout extends FrameLayout {
   
	private Uri wallpaperUri = null;
    	
	public WallpaperFrameLayout(Context context) {
		super(context);
	}

	public WallpaperFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WallpaperFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Only stores the uri; the image loads on the next size change.
	 */
	public void setWallpaperUri(Uri wallpaperUri) {
    	this.wallpaperUri = wallpaperUri;
    }
	
   @Override
   protected void onSizeChanged(int w, int h, int oldw, int oldh){

      // Nothing happens without a uri or with a zero width or height.
      if (wallpaperUri != null && (w > 0 && h > 0)) {
    	  
    	  super.onSizeChanged(w, h, oldw, oldh);
    	  try {
	          ResizeSpec resizeSpec = new ResizeSpec(w, h, 0, true);
	      	  // Decoding is sampled to the current width and height and runs on whichever thread
	      	  // calls onSizeChanged.
	      	  Bitmap bm = BitmapDecoder.decodeSampled(App.instance, wallpaperUri, resizeSpec);
	          setBackgroundDrawable(new BitmapDrawable(bm));
	          
	    	} catch (IllegalArgumentException ex) {
	    		setBackgroundColor(Color.BLACK);
	    		Logger.warn("onSizedChanged( w=%d, h=%d, oldw=%d, oldh=%d", w, h, oldw, oldh);
	    		Logger.error(ex);
	    	} catch (IOException ex) {
	    		setBackgroundColor(Color.BLACK);
	    		Logger.warn("onSizedChanged( w=%d, h=%d, oldw=%d, oldh=%d", w, h, oldw, oldh);
	    		Logger.error(ex);
	    	}

      }
   }

}
