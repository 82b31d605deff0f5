/*
 * Builds one ad from its JSON description and acts on it when played. The constructor reads the
 * common fields, the event URL lists and the fields for its type ("url", "html" or "overlay"). For
 * overlays and preloaded URL ads it also queues a fetch thread on the AdView's pendingThreads.
 * play() requests every onShow URL, then either launches a browser (url, html), starts an activity
 * with the whole JSON (video) or shows a dimmed overlay dialog (overlay). The overlay uses the
 * image field, which starts as null, and the width and height fields, which this class never
 * assigns; once the dialog is up it requests the onTouch URLs.
 */
package com.mobclix.android.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Internal class representing an advertisement object
 */
final class AdCreative {
	/**
	 * adView supplies pendingThreads and the context that hosts the overlay; parent supplies the
	 * context for activity launches and holds the redirect thread.
	 */
	AdView adView;
	final AdView parent;
	private JSONObject json;
	private String type;
	private String url;
	private String browserType;
	private boolean autoplay;
	private String position;
	private String imageUrl;
	private boolean modal; //should the rest of the screen be darkened?
	private ArrayList onShowUrls;
	private ArrayList onTouchUrls;
	Bitmap image;
	String html;
	int width;
	int height;
	Dialog dialog;
	float previousTouchX;
	float previousTouchY;
	float touchDownX;
	float touchDownY;
	float dragOffsetX;
	float dragOffsetY;
	
	/**
	 * Class constructor sets up an Ad instance for operation, using the JSON
	 * data sent along with the Ad.
	 */
	AdCreative(AdView parent, JSONObject json, AdView adView) {
		// Defaults are set before parsing, so any key that is missing or fails to parse leaves its
		// field at these values.
		this.parent = parent;
		type = "";
		url = "";
		browserType = "standard";
		autoplay = false;
		position = "center";
		imageUrl = "";
		modal = true;
		image = null;
		html = "";
		onShowUrls = new ArrayList();
		onTouchUrls = new ArrayList();
		try {
	    	this.json = json; //stash the parsed JSON 
	    	this.adView = adView;
			// "type" is required: if it is missing, the outer catch skips all remaining parsing,
			// type stays "" and play() matches no branch.
			type = json.getString("type");
			if (json.has("autoplay")) {
				autoplay = json.getBoolean("autoplay");
			}
			try {
				JSONObject eventUrls = json.getJSONObject("eventUrls");
				JSONArray temp;
				int i;
				// onShow is read first, so if it is missing or malformed the jump to the catch
				// also skips onTouch; a bad onTouch keeps the onShow URLs already added.
				temp = eventUrls.getJSONArray("onShow");
				for (i=0; i<temp.length(); i++) {
					this.onShowUrls.add(temp.getString(i));
				}
				temp = eventUrls.getJSONArray("onTouch");
				for (i=0; i<temp.length(); i++) {
					this.onTouchUrls.add(temp.getString(i));
				}
			} catch (Exception e) {
				//if the eventUrls array didn't parse or was not existent
				//then leave onShowUrls and onTouchUrls empty
			}
			if (type.equals("url")) {
				try {
					url = json.getString("url");
				} catch (JSONException e) {}
				try {
					browserType = json.getString("browserType");
				} catch (JSONException e) {}
				try {
					// The preload fetch reads this.url, so it gets the URL set just above; the
					// thread is pushed here, not started.
					boolean preload = json.getBoolean("preload");
					if (preload) {
						Thread imageThread = new Thread(new AdFetchTask(this.url, new CreativeHtmlHandler(this)));
						adView.pendingThreads.push(imageThread);
					}
				} catch (JSONException e) {}
			} else if (type.equals("html")) {
				try {
					// For html ads "baseUrl" fills url, and launchBrowser returns early on an
					// empty url, so an html ad without baseUrl never opens.
					url = json.getString("baseUrl");
				} catch (JSONException e) {}
				try {
					html = json.getString("html");
				} catch (JSONException e) {}
				try {
					browserType = json.getString("browserType");
				} catch (JSONException e) {}
			} else if (type.equals("overlay")) {
				// imageUrl is the one required overlay key: without it the outer catch skips
				// position, modal, destinationUrl, browserType and the image fetch.
				imageUrl = json.getString("imageUrl");
				try { 
					position = json.getString("position");
				} catch (JSONException e) {}
				try {
					modal = json.getBoolean("modal");
				} catch (JSONException e) {}
				try { 
					//optional destinationUrl
					url = json.getString("destinationUrl");
				} catch (JSONException e) {}
				try {
					//optional browserType
					browserType = json.getString("browserType");
				} catch (JSONException e) {}
				Thread imageThread = new Thread(new ImageFetchTask(imageUrl, new ResizedBitmapHandler(this)));
				this.adView.pendingThreads.push(imageThread);
			}
		} catch (JSONException e) {}
	}
	
	//whether the ad is set to autoplay
	public final boolean isAutoplay() {
		return autoplay;
	}
	
	//opens or shows the Ad depending on its type
	public final boolean play() {
		try {
			//grab onShow URLs
			int i;
			for (i=0; i<onShowUrls.size(); i++) {
				new Thread(new ImageFetchTask((String) onShowUrls.get(i), new BitmapHandler())).start();
			}
		} catch (Exception e) {}

		//listeners are walked but not notified
		for (Object listener : this.parent.contentView.listeners) {
		}
		// browserOpen is cleared again only on the url/html path; the video and overlay paths
		// leave it true.
		AdView.browserOpen = true;
		if (type.equals("url") || type.equals("html")) {
			launchBrowser();
			AdView.browserOpen = false;
		} else if (type.equals("video")) {
			// Explicit intent naming the browser activity class in the host package, tagged type
			// "video" and carrying the full ad JSON as its data extra.
			Intent intent = new Intent();
			String packageName = parent.contentView.getContext().getPackageName();
			intent.setClassName(packageName, MobclixBrowserActivity.class.getName())
				.putExtra(packageName + ".type", "video")
				.putExtra(packageName + ".data", json.toString());
			this.parent.getContext().startActivity(intent);
		} else if (type.equals("overlay")) {
			this.showOverlay();
		}
		return true;
	}
	
	/**
	 * Returns without launching when url is empty or Uri.parse throws. A url with the custom
	 * scheme marker also starts a PingRunnable thread on parent.redirectThread, and then still
	 * goes on to open a browser.
	 */
	final void launchBrowser() {
		//launch destination URL
		Uri parsedUrl;
		try {
			if (url.equals("")) {
				return;
			}
			parsedUrl = Uri.parse(url);
		} catch (Exception e) {
			return;
		}
		// split drops trailing empty strings, so the test holds only when the marker is followed
		// by text: the marker plus "abc" splits to ["", "abc"], length 2, while the bare marker
		// gives length 0.
		if (url.split("mobclix://").length > 1 || url.split("mobclix%3A%2F%2F").length > 1) {
			parent.redirectThread = new Thread(new PingRunnable(parent, url));
			parent.redirectThread.start();
			//listeners are walked but not notified
			for (Object listener : this.parent.contentView.listeners) {
			}
		}
		// With no cached html, browserType decides: "minimal" starts the browser activity with the
		// ad JSON and returns before browserOpen is cleared; any other value hands the url to the
		// system with ACTION_VIEW.
		if (html.equals("")) {
    		if (this.browserType.equals("minimal")) {
    			Intent intent = new Intent();
    			String packageName = parent.contentView.getContext().getPackageName();
    		    intent.setClassName(packageName, MobclixBrowserActivity.class.getName())
    		    	.putExtra(packageName + ".type", "browser")
    		    	.putExtra(packageName + ".data", json.toString());
    		    this.parent.getContext().startActivity(intent);
    		    return;
    		} else {
    			//open in the default browser
    			Intent intent = new Intent(Intent.ACTION_VIEW, parsedUrl);
    			this.parent.getContext().startActivity(intent);
    		}
		} else {
			//launching an HTML creative
			Intent intent = new Intent();
			String packageName = parent.contentView.getContext().getPackageName();
			try {
				// Puts the html into the ad JSON under "cachedHTML" before serializing it, which
				// also changes this.json for every later launch.
				json.put("cachedHTML", html);
			} catch (JSONException e1) {}
		    intent.setClassName(packageName, MobclixBrowserActivity.class.getName())
		    	.putExtra(packageName + ".type", "browser")
		    	.putExtra(packageName + ".data", json.toString());
		    this.parent.getContext().startActivity(intent);
		}
		AdView.browserOpen = false;
	}
	
	/**
	 * displays an overlay dialog.
	 */
	private void showOverlay() {
		dragOffsetX = 0.0f;
		dragOffsetY = 0.0f;
		Activity activity = (Activity) adView.contentView.getContext();
		// The dialog window is given these same layout width and height below, so its size matches
		// the activity window's layout size.
		int windowWidth = activity.getWindow().getAttributes().width;
		int windowHeight = activity.getWindow().getAttributes().height;
		RelativeLayout layout = new RelativeLayout(activity);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		layout.setLayoutParams(params);
		ImageView imageView = new ImageView(activity);
		// The image view is sized by width and height; ScaleType CENTER draws the bitmap at its
		// own size, centred and unscaled.
		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(width, height);
		imageView.setScaleType(ImageView.ScaleType.CENTER);
		
		imageView.setImageBitmap(image);
		imageView.setOnTouchListener(new PanTouchListener(this));
		// Because it has its own click listener, the image view consumes taps on itself, so only
		// taps on the surrounding layout reach the dismiss listener added below.
		imageView.setOnClickListener(new NoOpClickListener(this));
		Animation animation;
		// "top" or "bottom" slides the image in from one parent height above or below its final
		// spot; any other value, including the default "center", centres it and grows it from
		// nothing.
		if (position.equals("top")) {
			relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			animation = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f
					);
		} else if (position.equals("bottom")) {
			relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			animation = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f
					);
		} else {
			relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			// The pivot is in pixels, from integer halves: a 300x250 image scales out from (150,
			// 125).
			animation = new ScaleAnimation(0f, 1f, 0f, 1f, width/2, height/2);
		}
		// Runs for 300 ms and plays once; fillAfter keeps the end state, so the image stays at
		// full size and in place.
		animation.setDuration(300);
		animation.setFillAfter(true);
		animation.setRepeatCount(0);
		imageView.setLayoutParams(relativeParams);
		imageView.setAnimation(animation);
		
		layout.addView(imageView);
		dialog = new Dialog(activity, 1);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // requestFeature has to run before setContentView further down, because Android rejects it
        // after content is added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE); 
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        // FLAG_DIM_BEHIND is always set, so modal only picks the dim level: 0.5 darkens the screen
        // behind, and 0.0 leaves it as is.
        wmlp.dimAmount = 0.0f;
        if (modal) {
        	wmlp.dimAmount = 0.5f;
        }
        wmlp.width = windowWidth;
        wmlp.height = windowHeight;
        dialog.getWindow().setAttributes(wmlp);
		dialog.setContentView(layout);
		layout.setOnClickListener(new DismissClickListener(this));
		dialog.show();
		
		//listeners are walked but not notified
		for (Object listener : this.parent.contentView.listeners) {
		}
		
		//grab onTouch URLs
		try {
			int i;
			// onTouch URLs are requested here, right after the dialog is shown, each on its own
			// thread.
			for (i=0; i<onTouchUrls.size(); i++) {
				new Thread(new ImageFetchTask((String) onTouchUrls.get(i), new BitmapHandler())).start();
			}
		} catch (Exception e) {}
	}
}
