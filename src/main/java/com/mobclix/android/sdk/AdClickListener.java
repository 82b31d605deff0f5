/*
 * Handles a click on an offer row. An "app" offer opens a market search for its bundle id. Any
 * other type opens the offer URL in the SDK's browser activity, with the URL wrapped in a JSON
 * object and sent as an intent extra.
 */
package com.mobclix.android.sdk;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

final class AdClickListener implements View.OnClickListener {
	private OfferView holder;
	AdClickListener(OfferView holder) {
		this.holder = holder;
	}
	
	@Override
	public final void onClick(View v) {
    	// The type must be non-null here.
    	if (this.holder.type.equals("app")) {
    		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:" + this.holder.bundleId));
    		this.holder.activity.startActivity(i);
    	} else {
    		Intent intent = new Intent();
            String packageName = this.holder.activity.getPackageName();
            
            JSONObject settings = new JSONObject();
            try {
                settings.put("url", this.holder.url);
            } catch (JSONException e) {}
            
            // Both extra keys are prefixed with the host app's package name, so the browser
            // activity has to read the same prefixed keys.
            intent.setClassName(packageName, MobclixBrowserActivity.class.getName()).putExtra(packageName + ".type", "browser").putExtra(packageName + ".data", settings.toString());
            this.holder.activity.startActivity(intent);
    	}
	}
}
