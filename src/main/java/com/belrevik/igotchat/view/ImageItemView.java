/*
 * An ImageView that keeps the Recipient it was created for in a public field, so handlers can read
 * it from the view.
 */
package com.belrevik.igotchat.view;

import android.content.Context;
import android.widget.ImageView;

import com.belrevik.igotchat.message.Recipient;

public final class ImageItemView extends ImageView {
    public Recipient recipient;

    public ImageItemView(Context context, Recipient recipient) {
        super(context);
        this.recipient = recipient;
    }
}
