/*
 * Builds one conversation list row entirely in code: a fixed-size avatar on the left with a badge
 * over its top right corner, an extra info label at the top right, and two text lines beside the
 * avatar, the first bounded by avatar and extra info and the second beneath it. The caller fills
 * the public views; the row sets only styling and placement. The numeric ids given to the children
 * are what the RelativeLayout rules refer to, so an id changed in one place must change in every
 * rule that names it.
 */
package com.belrevik.igotchat.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevik.android.TextStyles;
import com.belrevik.android.util.DisplayUtils;
import com.belrevik.igotchat.R;

public final class ConversationListItemView extends RelativeLayout {
    public ImageView avatar;
    public TextView badge;
    public TextView line1;
    public TextView extraInfo;
    public TextView line2;

    public ConversationListItemView(Context context) {
        super(context);
        this.setBackgroundColor(Color.WHITE);

        // avatar. Always on the left and tall
        avatar = new ImageView(getContext());
        // Id 1 is the anchor for the badge, extraInfo and line1 rules below.
        avatar.setId(1);

        // badge. Always on top of avatar
        badge = new TextView(getContext());
        badge.setId(2);
        badge.setBackgroundResource(R.drawable.badge);
        badge.setGravity(Gravity.CENTER);
        badge.setTextAppearance(getContext(), R.style.ListItemExtraInfo);
        // Uses the same style code 202 as extraInfo, so both labels share that styling.
        TextStyles.applyStyle(202, badge);

        line1 = new TextView(getContext());
        line1.setId(3);
        line1.setMaxLines(2);
        line1.setEllipsize(TextUtils.TruncateAt.END);
        line1.setTextAppearance(getContext(), R.style.ListItemLine1);
        TextStyles.applyStyle(200, line1);

        extraInfo = new TextView(getContext());
        extraInfo.setId(4);
        extraInfo.setGravity(Gravity.RIGHT);
        extraInfo.setTextAppearance(getContext(), R.style.ListItemExtraInfo);
        TextStyles.applyStyle(202, extraInfo);

        line2 = new TextView(getContext());
        line2.setId(5);
        line2.setMaxLines(2);
        line2.setEllipsize(TextUtils.TruncateAt.END);
        line2.setTextAppearance(getContext(), R.style.ListItemLine2);
        TextStyles.applyStyle(201, line2);

        RelativeLayout.LayoutParams params;

        params = new RelativeLayout.LayoutParams(DisplayUtils.dp57, DisplayUtils.dp57);
        // The right margin keeps the text lines dp10 away from the avatar.
        params.setMargins(0, 0, DisplayUtils.dp10, 0);
        params.addRule(ALIGN_PARENT_LEFT);
        params.addRule(ALIGN_PARENT_TOP);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(CENTER_VERTICAL);
        this.addView(avatar, params);

        // badge aligned to the top right corner of the avatar
        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Right and top edges match the avatar's; added after it, the badge draws over the avatar.
        params.addRule(ALIGN_RIGHT, 1);
        params.addRule(ALIGN_TOP, 1);
        this.addView(badge, params);

        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(DisplayUtils.dp2, 0, DisplayUtils.dp8, 1);
        params.addRule(ALIGN_BASELINE, 1);
        params.addRule(ALIGN_PARENT_RIGHT);
        params.addRule(ALIGN_PARENT_TOP);
        this.addView(extraInfo, params);

        params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(DisplayUtils.dp2, DisplayUtils.dp6, DisplayUtils.dp2, 0);
        // Bounded on both sides, so with at most two lines a long first line ends in an ellipsis
        // instead of running under extraInfo.
        params.addRule(LEFT_OF, 4);
        params.addRule(RIGHT_OF, 1);
        params.addRule(ALIGN_BASELINE, 1);
        this.addView(line1, params);

        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(DisplayUtils.dp2, 0, DisplayUtils.dp2, DisplayUtils.dp6);
        // Placed under line1 and starting at its left edge, so both lines share one indent.
        params.addRule(BELOW, 3);
        params.addRule(ALIGN_LEFT, 3);
        this.addView(line2, params);
    }
}
