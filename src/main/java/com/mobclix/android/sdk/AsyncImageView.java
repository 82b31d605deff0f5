/*
 * Layout holding one ImageView that fills it and gets its bitmap in the background. The
 * constructor creates a fetch thread for the URL, whose ImageFetchTask reports to an
 * ImageLoadHandler bound to this view. The thread is pushed onto the ad view's fetchThreads and
 * not started here.
 */
package com.mobclix.android.sdk;

import android.widget.ImageView;
import android.widget.RelativeLayout;

final class AsyncImageView extends AlignedLayout {
    ImageView imageView;
    private String url;
    private AdView parent;
    AsyncImageView(AdView context, String url, AdView parent) {
        super(context, parent);
        this.parent = context;
        this.url = url;
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
        
        this.imageView = new ImageView(context.hostView.getContext());
        imageView.setLayoutParams(imageParams);
        this.addView(imageView);
        this.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
        
        Thread imageFetchThread = new Thread(new ImageFetchTask(this.url, new ImageLoadHandler(this)));
        adView.fetchThreads.push(imageFetchThread);
    }
}
