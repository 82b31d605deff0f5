/*
 * Builds a white, full-screen view for one offer from its JSON. The top shows the icon, name, cost
 * and award, followed by instructions, what you get and the long description, all in a scroll area
 * above a "Start Offer" button. The JSON is read first, then the views are built, and last a
 * thread is started to fetch the icon with an ImageUpdateHandler for this view.
 */
package com.mobclix.android.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the details of a single offer
 */
final class OfferView extends LinearLayout{
	MobclixBrowserActivity parent;
	Activity activity;
	String type;
	private String name;
	private String description = "";
	private String instructions = "";
	private String whatYouGet = "";
	private String iconUrl;
	private double price = 0;
	private double points;
	private String pointsName;
	ImageView iconView;
	String url;
	String bundleId;
    /**
     *	Creates a view for the active offer
     */
    OfferView(MobclixBrowserActivity parent, Activity activity, String json, String pointsName) {
    	super(activity);
    	this.parent = parent;
    	this.activity = activity;
    	this.pointsName = pointsName;
        //start parsing the JSON blob
        try {
        	// Keys are read in order, and every key except price and bundle_id is required. The
        	// first missing key jumps to the catch and leaves every later field at its default: a
        	// missing "instructions" leaves whatYouGet "", iconUrl, url and bundleId null, and
        	// points 0.
        	JSONObject jsonData = new JSONObject(json);
        	type = jsonData.getString("type");
        	name = jsonData.getString("name");
        	JSONObject jsonDesc = jsonData.getJSONObject("desc");
        	description = jsonDesc.getString("long");
        	instructions = jsonData.getString("instructions");
        	whatYouGet = jsonData.getString("what_you_get");
        	iconUrl = jsonData.getJSONObject("icon").getString("120x120");
        	if (jsonData.has("price")) {
        		price = jsonData.getDouble("price");
        	}
        	points = jsonData.getDouble("points");
        	url = jsonData.getString("url");
        	if (jsonData.has("bundle_id")) {
        		 // bundleId becomes "" only when parsing gets this far; an earlier failure leaves
        		 // it null.
        		 bundleId = jsonData.getString("bundle_id");
        	} else {
        		bundleId = "";
        	}
        } catch (JSONException e) {
        }
        setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		this.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundColor(0xFFFFFFFF);
		
		ScrollView scrollView = new ScrollView(activity);
		LinearLayout.LayoutParams scrollViewParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// Weight 1 lets the scroll view take the height left after the button, which keeps the
		// button at the bottom.
		scrollViewParams.weight = 1;
		scrollView.setLayoutParams(scrollViewParams);
		
		RelativeLayout infoLayout = new RelativeLayout(activity);
		LinearLayout.LayoutParams infoLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		infoLayout.setLayoutParams(infoLayoutParams);
		infoLayout.setPadding(MobclixBrowserActivity.toPixels(parent, 10), MobclixBrowserActivity.toPixels(parent, 10), MobclixBrowserActivity.toPixels(parent, 10), MobclixBrowserActivity.toPixels(parent, 10));
		
		/* ===
	       Icon Image View
	    === */
		iconView = new ImageView(activity);
		LayoutParams iconViewParams = new LayoutParams(MobclixBrowserActivity.toPixels(parent, 100), MobclixBrowserActivity.toPixels(parent, 100));
		iconView.setLayoutParams(iconViewParams);
		iconView.setMinimumHeight(MobclixBrowserActivity.toPixels(parent, 100));
		// The id lets the title and the description place themselves with RIGHT_OF and BELOW rules
		// against the icon, so it must be set before those rules are built.
		iconView.setId(1337);
		iconView.setBackgroundColor(Color.parseColor("#CC666666"));
		infoLayout.addView(iconView);
		
		/* ===
	       Offer Title and Pricing
	    === */
		TextView offerTitle = new TextView(activity);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
		offerTitle.setLayoutParams(titleParams);
		offerTitle.setPadding(MobclixBrowserActivity.toPixels(parent, 8), MobclixBrowserActivity.toPixels(parent, 8), 0, 0);
		offerTitle.setTextColor(0xFF000000);
		NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.US);
		StringBuffer buffer = new StringBuffer();
		buffer.append("<h1>");
		buffer.append(name);
		buffer.append("</h1><p><b>Cost:</b> ");
		// A price of 0 or less, which includes the default when "price" is absent, shows "Free";
		// otherwise it uses US currency format, so 2.5 becomes "$2.50".
		if (price <= 0) {
			buffer.append("Free");
		} else {
			buffer.append(formatter.format(price));
		}
		buffer.append("<br><b>Award:</b> ");
		// Points use US number format with grouping, so 1500.0 becomes "1,500", followed by a
		// space and pointsName.
		formatter = NumberFormat.getInstance(Locale.US);
		buffer.append(formatter.format(points));
		buffer.append(" ").append(pointsName);
		// Html.fromHtml turns the tags built above into styled text; the JSON strings are inserted
		// as they are.
		offerTitle.setText(Html.fromHtml(buffer.toString()));
		infoLayout.addView(offerTitle);
		
		/* ===
	       Instructions, What You Get and About this Offer
	    === */
		TextView offerDescription = new TextView(activity);
		RelativeLayout.LayoutParams descriptionParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		descriptionParams.addRule(RelativeLayout.BELOW, iconView.getId());
		offerDescription.setLayoutParams(descriptionParams);
		offerDescription.setPadding(0, MobclixBrowserActivity.toPixels(parent, 8), 0, 0);
		offerDescription.setTextColor(0xFF000000);
		StringBuffer descrip = new StringBuffer();
		// Each section and its heading are added only when its text is non-empty, so an offer with
		// none of the three shows no description text.
		if (!instructions.equals("")){
			descrip.append("<b>Instructions</b><br>");
			descrip.append(instructions);
		}
		if (!whatYouGet.equals("")){
			descrip.append("<p><b>What You Get</b><br>");
			descrip.append(whatYouGet);
		}
		if (!description.equals("")){
			descrip.append("<p><b>About this Offer</b><br>");
			descrip.append(description);
		}
		offerDescription.setText(Html.fromHtml(descrip.toString()));
		infoLayout.addView(offerDescription);
		
		Button startOffer = new Button(activity);
		LinearLayout.LayoutParams offerButtonParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		startOffer.setLayoutParams(offerButtonParams);
		startOffer.setText("Start Offer");
		startOffer.setOnClickListener(new AdClickListener(this));
		
		scrollView.addView(infoLayout);
		this.addView(scrollView);
		this.addView(startOffer);
		// The icon fetch runs on a new thread, and until a bitmap is set iconView shows only its
		// semi-transparent grey background.
		new Thread(new ImageFetchTask(iconUrl, new ImageUpdateHandler(this))).start();
    }
}
