/*
 * On click, parses the stored URL and starts an ACTION_VIEW intent for it from the stored context,
 * so the system picks the app that opens it.
 */
package com.mobclix.android.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class UrlClickListener implements View.OnClickListener {
    private AdSession adSession;
    private Context context;
    private String url;

    public UrlClickListener(AdSession adSession, Context context, String url) {
        this.adSession = adSession;
        this.context = context;
        this.url = url;
    }

    public final void onClick(View v) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        this.context.startActivity(intent);
    }
}
