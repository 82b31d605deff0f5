/*
 * Builds a header-style creative from a JSON object: a background colour or image, a bold header
 * line above a body line, and up to two square icons on the left and right. Each JSON field is
 * read in its own try block, so a missing or malformed field keeps its default while the rest are
 * still read. The literal string "null" marks an absent image URL. The text margins, which icon
 * views are created and which fetches are queued all depend on that marker. Images are not loaded
 * here: one thread per URL is pushed onto adView.fetchThreads, with a handler bound to this view.
 */
package com.mobclix.android.sdk;

import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Creates the view for the header view creative type.
 */
final class HeaderView extends AlignedLayout {
	/**
	 * "null" is the no-image marker; a URL field still holding it is never fetched.
	 */
	private String bgImageUrl = "null";
	private int bgColor = Color.WHITE;
	private String leftIconUrl = "null";
	private String rightIconUrl = "null";
	private String headerAlignment = "center";
	private String headerText = "";
	private int headerColor = Color.BLUE;
	private String bodyAlignment = "center";
	private String bodyText = "";
	private int bodyColor = Color.BLUE;
	private TextView headerView;
	private TextView bodyView;
	private AdView container;
	ImageView leftIconView;
	ImageView rightIconView;

	HeaderView(AdView container, JSONObject json, AdView parent) {
		super(container, parent);
		this.container = container;
		
		// Read the creative's data from the JSON
		try {
			// If bgColor is absent or not an object, the JSONException leaves the white default.
			bgColor = parseColor(json.getJSONObject("bgColor"));
		} catch (JSONException e) { }
		try {
			bgImageUrl = json.getString("bgImg");
		} catch (JSONException e) { }
		try {
			leftIconUrl = json.getString("leftIcon");
		} catch (JSONException e) { }
		// An empty icon URL is folded into the "null" marker, so every later check treats that
		// icon as absent.
		if (leftIconUrl.equals("")) {
			leftIconUrl = "null";
		}
		try {
			rightIconUrl = json.getString("rightIcon");
		} catch (JSONException e) { }
		if (rightIconUrl.equals("")) {
			rightIconUrl = "null";
		}
		try {
			// A missing headerText object skips this whole block and keeps all three header
			// defaults. Color is read last in the outer try, so a missing color still leaves
			// alignment and text already set.
			JSONObject headerBlob = json.getJSONObject("headerText");
			try {
				headerAlignment = headerBlob.getString("alignment");
			} catch (JSONException e) { }
			try {
				headerText = headerBlob.getString("text");
			} catch (JSONException e) { }
			// A JSON null read through getString arrives as the text "null", so it is shown as
			// empty instead.
			if (headerText.equals("null")) {
				headerText = "";
			}
			headerColor = parseColor(headerBlob.getJSONObject("color"));
		} catch (JSONException e) {	}
		try {
			// Same pattern as the header block; a missing bodyText object keeps the centred,
			// empty, blue defaults.
			JSONObject bodyBlob = json.getJSONObject("bodyText");
			try {
				bodyAlignment = bodyBlob.getString("alignment");
			} catch (JSONException e) { }
			try {
				bodyText = bodyBlob.getString("text");
			} catch (JSONException e) { }
			if (bodyText.equals("null")) {
				bodyText = "";
			}
			bodyColor = parseColor(bodyBlob.getJSONObject("color"));
		} catch (JSONException e) { }
		
		// Create layout parameters for the text sub component and icon sub components
		RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		// Icons are 48 units square after container.scale and vertically centred; their horizontal
		// side is set below.
		RelativeLayout.LayoutParams leftIconParams = new RelativeLayout.LayoutParams(
			container.scale(48), container.scale(48)
		);
		leftIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
		RelativeLayout.LayoutParams rightIconParams = new RelativeLayout.LayoutParams(
			container.scale(48), container.scale(48)
		);
		rightIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
		
		// Place the text containing view in the middle, and if the icons exist then shove
		// the text towards the center a little to make room for them.
		if (leftIconUrl.equals("null") && rightIconUrl.equals("null")) {
			textLayoutParams.setMargins(container.scale(5), 0, container.scale(5), 0);
		} else if (!leftIconUrl.equals("null") && rightIconUrl.equals("null")) {
			textLayoutParams.setMargins(container.scale(60), 0, container.scale(5), 0);
			leftIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			leftIconParams.setMargins(container.scale(5), 0, 0, 0);
		} else if (leftIconUrl.equals("null") && !rightIconUrl.equals("null")) {
			textLayoutParams.setMargins(container.scale(5), 0, container.scale(60), 0);
			rightIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rightIconParams.setMargins(0, 0, container.scale(5), 0);
		} else {
			textLayoutParams.setMargins(container.scale(60), 0, container.scale(60), 0);
			leftIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			leftIconParams.setMargins(container.scale(5), 0, 0, 0);
			rightIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rightIconParams.setMargins(0, 0, container.scale(5), 0);
		}
		
		// Create the sub views, set the alignment and set the text inside of them.
		LinearLayout textView = new LinearLayout(adView.view.getContext());
		textView.setOrientation(LinearLayout.VERTICAL);
		textView.setLayoutParams(textLayoutParams);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		headerView = new TextView(container.view.getContext());
		headerView.setGravity((Integer) alignments.get(headerAlignment));
		// The header is parsed as HTML inside a bold tag, so markup in its text is rendered; the
		// body is set as plain text.
		headerView.setText(Html.fromHtml("<b>" + headerText + "</b>"));
		headerView.setTextColor(headerColor);
		bodyView = new TextView(container.view.getContext());
		bodyView.setGravity((Integer) alignments.get(bodyAlignment));
		bodyView.setText(bodyText);
		bodyView.setTextColor(bodyColor);
		textView.addView(headerView);
		textView.addView(bodyView);
		addView(textView);
		
		// Create the icon views and place them as sub components of the main view.
		if (!leftIconUrl.equals("null")) {
			leftIconView = new ImageView(container.view.getContext());
			leftIconView.setLayoutParams(leftIconParams);
			addView(leftIconView);
		}
		if (!rightIconUrl.equals("null")) {
			rightIconView = new ImageView(container.view.getContext());
			rightIconView.setLayoutParams(rightIconParams);
			addView(rightIconView);
		}
		
		// Set the header background and color and queue any images that need to be loaded from the web.
		setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		setBackgroundColor(bgColor);
		if (!leftIconUrl.equals("null")) {
			// Threads are only pushed onto the stack here, not started.
			adView.fetchThreads.push(new Thread(new ImageFetchTask(leftIconUrl, new CreativeImageHandler(this))));
		}
		if (!rightIconUrl.equals("null")) {
			adView.fetchThreads.push(new Thread(new ImageFetchTask(rightIconUrl, new CreativeBackgroundImageHandler(this))));
		}
		if (!bgImageUrl.equals("null")) {
			adView.fetchThreads.push(new Thread(new ImageFetchTask(bgImageUrl, new CreativeDrawableHandler(this))));
		}
	}
}
