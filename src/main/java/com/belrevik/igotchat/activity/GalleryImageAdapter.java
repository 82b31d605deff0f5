/*
 * Supplies fixed-size ImageViews for a Gallery from a list of WallpaperItem objects. Each view
 * gets the themed background. A gallery entry shows the system gallery icon, a blank entry shows
 * only the background, and any other entry shows its decoded thumbnail.
 */
package com.belrevik.igotchat.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import com.belrevik.android.ListAdapterBase;
import com.belrevik.android.Logger;
import com.belrevik.android.image.BitmapDecoder;
import com.belrevik.android.util.DisplayUtils;
import com.belrevik.igotchat.Styleable;

import java.io.IOException;
import java.util.LinkedList;

final class GalleryImageAdapter extends ListAdapterBase {

    /**
     * Each cell is twice 77 by 112 dp, converted to pixels once when the class loads.
     */
    private final static int itemWidth = DisplayUtils.dp(77) * 2;
    private final static int itemHeight = DisplayUtils.dp(112) * 2;
    private final int backgroundResId;

    public GalleryImageAdapter(Context ctx, LinkedList items) {

        super(ctx);
        setItems(items);
        // Reads the first attribute of Styleable.ATTRS_ANDROID from the theme as the background
        // resource, falling back to 0 when it does not resolve; the array is recycled right after.
        TypedArray attrs = ctx.obtainStyledAttributes(Styleable.ATTRS_ANDROID);
        backgroundResId = attrs.getResourceId(0, 0);
        attrs.recycle();
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the id, so ids follow the list order.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        WallpaperItem item = (WallpaperItem)getItems().get(position);

        ImageView imageView = null;
        if (convertView != null) {
            // A recycled view is reused, but its size and background are set again below for every
            // item.
            imageView = (ImageView)convertView;
        } else {
            imageView = new ImageView(context);
        }

        imageView.setLayoutParams(new Gallery.LayoutParams(itemWidth, itemHeight));
        imageView.setBackgroundResource(backgroundResId);
        // Cleared first, so a blank item or a failed decode does not keep a recycled view's image.
        imageView.setImageBitmap(null);

        if (item.isGallery()) {
            imageView.setImageResource(android.R.drawable.ic_menu_gallery);
        } else if (!item.isBlank()) {
            try {
                // A failed decode is logged and the view is returned with no bitmap.
                imageView.setImageBitmap(BitmapDecoder.loadWithParams(context, item.getThumbnailUri()));
            } catch (IOException ex) {
                Logger.error(ex);
            }
        }

        return imageView;
    }
}
