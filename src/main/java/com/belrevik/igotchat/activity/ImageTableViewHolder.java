/*
 * Inflates a list row with an image and a 2x2 grid of text views, and caches those views in a
 * holder stored as the row's tag. Adapters get the row from createView and can later read the
 * holder back with getTag instead of calling findViewById again. The private constructor means a
 * holder exists only inside a row built here.
 */
package com.belrevik.igotchat.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrevik.android.TextStyles;
import com.belrevik.android.util.DisplayUtils;
import com.belrevik.igotchat.R;

final class ImageTableViewHolder {
    
    public TextView topLeftText;
    public TextView topRightText;
    public TextView bottomLeftText;
    public TextView bottomRightText;
    public ImageView image;
    
    private ImageTableViewHolder() {
    }
    
    public static View createView(Context context) {
        View layout;
        
        layout = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.listitem_img_2x2_table, null);
        ImageTableViewHolder holder = new ImageTableViewHolder();
        
        // The four text views and the image are looked up once here, so binding a row later needs
        // no view lookups.
        holder.topLeftText = (TextView)layout.findViewById(R.id.TopLeftTextView);
        holder.topRightText = (TextView)layout.findViewById(R.id.TopRightTextView);
        holder.bottomLeftText = (TextView)layout.findViewById(R.id.BottomLeftTextView);
        holder.bottomRightText = (TextView)layout.findViewById(R.id.BottomRightTextView);
        holder.image = (ImageView)layout.findViewById(R.id.ImageView);
        // The image is forced to a dp57 square whatever size the layout declares.
        holder.image.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.dp57,
                DisplayUtils.dp57));
        
        TextStyles.applyStyle(200, holder.topRightText);
        TextStyles.applyStyle(200, holder.topLeftText);
        TextStyles.applyStyle(202, holder.bottomLeftText);
        TextStyles.applyStyle(202, holder.bottomRightText);
        // Black is set after the styles so that it wins over any color a style sets.
        holder.topLeftText.setTextColor(Color.BLACK);
        holder.topRightText.setTextColor(Color.BLACK);
        holder.bottomLeftText.setTextColor(Color.BLACK);
        holder.bottomRightText.setTextColor(Color.BLACK);
        // Store the holder with the view
        layout.setTag(holder);
        return layout;
    }
}
