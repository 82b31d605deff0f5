package com.mobclix.android.sdk;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.RelativeLayout;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Layout with an alignment parameter.
 *
 */
class AlignedLayout extends RelativeLayout {
	
	private AdView container;
	protected AdView adView;
	protected HashMap alignments = new HashMap();

	AlignedLayout(AdView par, AdView child) {
		super(child.getContext());
		container = par;
		alignments.put("center", Gravity.CENTER);
		alignments.put("left", Gravity.LEFT|Gravity.CENTER_VERTICAL);
		alignments.put("right", Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		adView = child;
	}
	
	public final AdView getAdView() {
		return adView;
	}
	
	/**
	 * Returns an integer color from a JSONObject.  Object must have a, r, g, b keys.
	 * Returns 0 if a key is missing.
	 */
	public final static int parseColor(JSONObject event_def) {
		int color = Color.TRANSPARENT;
		try {
			color = Color.argb(event_def.getInt("a"), event_def.getInt("r"),
					event_def.getInt("g"),event_def.getInt("b"));
		} catch (JSONException e) {}
		return color;
	}
}
