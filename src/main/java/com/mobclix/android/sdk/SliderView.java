package com.mobclix.android.sdk;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * The type of view for the slider creative type.
 */
final class SliderView extends AlignedLayout {
	private String backgroundUrl, finalUrl, sliderUrl, transitionType;
	private int durationMs, delayMs;
	private float startX, startY, endX, endY;
	private Animation finalAnimation;
	private TranslateAnimation slideAnimation;
	ImageView sliderView;
	ImageView finalView;
	final AdView parent;
	
	SliderView(AdView parentAdView, JSONObject json, AdView parent) {
		super(parentAdView, parent);
		this.parent = parentAdView;
		
		// One try covers every key, so the first missing key leaves that field and all later ones
		// at their defaults: null strings and zero numbers.
		try {
			// First create the image view and attach them as child views of this one
			sliderView = new ImageView(parentAdView.view.getContext());
			addView(sliderView);
			finalView = new ImageView(parentAdView.view.getContext());
			addView(finalView);
			
			// JSON walking to get the background
			backgroundUrl = json.getString("backgroundImageUrl");
	
			// JSON walking to get the slider properties.
			JSONObject sliderBlob = json.getJSONObject("slider");
			sliderUrl = sliderBlob.getString("imageUrl");
			// Times arrive in seconds and are truncated to milliseconds; 1.5 becomes 1500.
			durationMs = (int)(sliderBlob.getDouble("durationTime") * 1000);
			JSONObject startBlob = sliderBlob.getJSONObject("start");
			// Coordinates are in unscaled ad units; startSlide turns them into fractions of the
			// parent.
			startX = (float)startBlob.getDouble("x");
			startY = (float)startBlob.getDouble("y");
			JSONObject endBlob = sliderBlob.getJSONObject("end");
			endX = (float)endBlob.getDouble("x");
			endY = (float)endBlob.getDouble("y");
	
			// JSON walking to get the final states
			JSONObject finalBlob = json.getJSONObject("final");
			finalUrl = finalBlob.getString("imageUrl");
			delayMs = (int)(finalBlob.getDouble("delayTime") * 1000);
			transitionType = finalBlob.getString("transitionType");
		} catch (JSONException e) {}
		
		// Fetch each image and handle it in its respective handler.
		adView.fetchThreads.push(new Thread(new ImageFetchTask(backgroundUrl, new ScalableDrawableHandler(this))));
		adView.fetchThreads.push(new Thread(new ImageFetchTask(sliderUrl, new ScalableImageHandler(this))));
		adView.fetchThreads.push(new Thread(new ImageFetchTask(finalUrl, new ScalableBackgroundHandler(this))));
	}
	
	/*
	 * Start the slide animation sequence
	 */
	public final void startSlide() {
		// Convert each X/Y pair into a fraction of the parent's scaled size
		float startXPerc = startX / (parent.view.adWidth / parent.view.scaleFactor);
		float startYPerc = startY / (parent.view.adHeight / parent.view.scaleFactor);
		float endXPerc = endX / (parent.view.adWidth / parent.view.scaleFactor);
		float endYPerc = endY / (parent.view.adHeight / parent.view.scaleFactor);
		
		// Create the base translate animation.
		slideAnimation = new TranslateAnimation(
			Animation.RELATIVE_TO_PARENT, startXPerc, Animation.RELATIVE_TO_PARENT, endXPerc,
			Animation.RELATIVE_TO_PARENT, startYPerc, Animation.RELATIVE_TO_PARENT, endYPerc
		);
		slideAnimation.setDuration(durationMs);
		// Fill-after keeps the slider at its end position once the slide finishes.
		slideAnimation.setFillAfter(true);
		slideAnimation.setRepeatCount(0);
		
		// Create the transition type for the final image
		if (transitionType == null) {
			finalAnimation = new AlphaAnimation(0, 1);
			finalAnimation.setDuration(1);
		} else { // Otherwise create the matching animation; unknown types get an almost instant fade
			if (transitionType.equals("fade")) {
				finalAnimation = new AlphaAnimation(0, 1);
			} else if (transitionType.equals("slideRight")) {
				// Starting at -1 puts the image one parent width to the left, so it slides in
				// moving right; the other slides use the same sign rule.
				finalAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1f, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
			} else if (transitionType.equals("slideLeft")) {
				finalAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
			} else if (transitionType.equals("slideUp")) {
				finalAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0);
			} else if (transitionType.equals("slideDown")) {
				finalAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, -1f, Animation.RELATIVE_TO_PARENT, 0);
			} else if (transitionType.equals("flipRight")) {
				// Flips rotate from plus or minus 90 degrees to 0 about the centre of the parent
				// view.
				finalAnimation = new FlipAnimation(parent, -90, 0, parent.view.getWidth()/2.0f, parent.view.getHeight()/2.0f, false);
				finalAnimation.setStartOffset(300);
			} else if (transitionType.equals("flipLeft")) {
				finalAnimation = new FlipAnimation(parent, 90, 0, parent.view.getWidth()/2.0f, parent.view.getHeight()/2.0f, false);
				finalAnimation.setStartOffset(300);
			}
			if (finalAnimation == null) {
				finalAnimation = new AlphaAnimation(0, 1);
				finalAnimation.setDuration(1);
			} else {
				// Every recognised transition lasts 300 ms.
				finalAnimation.setDuration(300);
			}
			
		}
		// The final image begins delayMs after the start, whatever the transition.
		finalAnimation.setStartOffset(delayMs);
		finalAnimation.setFillAfter(true);
		finalAnimation.setRepeatCount(0);
		finalView.setAnimation(finalAnimation);
		
		// Attach the animations to their respective views and start them.
		sliderView.setAnimation(slideAnimation);
		finalView.setAnimation(finalAnimation);
		sliderView.setVisibility(VISIBLE);
		finalView.setVisibility(VISIBLE);
		// Bringing the final view to the front draws it over the slider when it appears.
		finalView.bringToFront();
		sliderView.startAnimation(slideAnimation);
		finalView.startAnimation(finalAnimation);
	}
}
