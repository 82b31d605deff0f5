/*
 * List row with an icon, a title, a one-line subtitle and an optional checkable view on the right,
 * positioned with RelativeLayout rules. initViews adds the subtitle with id 10002 and applyStyle
 * styles it. layoutViews places each child relative to the views with ids 10000 and 10001.
 */
package com.belrevik.android.view;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevik.android.TextStyles;
import com.belrevik.android.util.DisplayUtils;
import com.belrevik.igotchat.R;

public final class ListItemTwoLineView extends ListItemLayout {

	public TextView subtitleView;

	/**
	 * The byte argument is ignored; this constructor builds the same view as the other one.
	 */
	public ListItemTwoLineView(Context context, int defaultIconId, int checkableViewId, byte unused) {
		super(context, defaultIconId, checkableViewId);
	}

	public ListItemTwoLineView(Context context, int defaultIconId, int checkableViewId) {
		super(context, defaultIconId, checkableViewId);
	}
	
	@Override
	protected final void initViews(int checkableViewId) {
		super.initViews(checkableViewId);
		subtitleView = new TextView(getContext());
		subtitleView.setId(10002);
		subtitleView.setLines(1);
	}

	@Override
	protected final void applyStyle() {
		super.applyStyle();
		subtitleView.setTextAppearance(getContext(), R.style.ListItemLine2);
		TextStyles.applyStyle(201, subtitleView);		
	}

	@Override
	protected final void layoutViews() {
		// The icon is pinned left with a dp10 gap to its right. The label fills the remaining
		// width to the right of view 10000, top-aligned with it and pushed down by dp6.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iconWidth, iconHeight);
		int margin = DisplayUtils.dp10;
		params.setMargins(0, 0, margin, 0);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		addView(icon, params);
		margin = DisplayUtils.dp6;
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, margin, 0, 0);
		params.addRule(RelativeLayout.RIGHT_OF, 10000);
		params.addRule(RelativeLayout.ALIGN_TOP, 10000);
		addView(label, params);
		// The subtitle sits below view 10001 and starts at its left edge, with a dp6 bottom margin
		// because margin still holds dp6.
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, margin);
		params.addRule(RelativeLayout.BELOW, 10001);
		params.addRule(RelativeLayout.ALIGN_LEFT, 10001);
		addView(subtitleView, params);
		// The checkable view is optional; when present it sits at the right edge, its bottom
		// aligned with view 10000.
		if (checkable != null) {
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.ALIGN_BOTTOM, 10000);
			addView(checkable, params);
		}
	}
}
