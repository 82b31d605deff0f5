package com.belrevik.android.view;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevik.android.TextStyles;
import com.belrevik.android.util.DisplayUtils;
import com.belrevik.igotchat.R;

/**
 * A row with an icon on the left, a label and a single-line subtitle beside it, and an optional
 * checkable view on the right.
 */
public final class ListItemTwoLineView extends ListItemLayout {

	public TextView subtitleView;

	/**
	 * The byte argument is ignored.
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
		// The layout rules below anchor views to ids 10000 and 10001.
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
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iconWidth, iconHeight);
		int margin = DisplayUtils.dp10;
		params.setMargins(0, 0, margin, 0);
		// The rule verbs are RelativeLayout constants: 9 aligns to the parent's left, 1 is right
		// of, 6 aligns tops, 3 is below, 5 aligns lefts, 11 aligns to the parent's right and 8
		// aligns bottoms.
		params.addRule(9);
		addView(icon, params);
		margin = DisplayUtils.dp6;
		// The same dp6 margin sits above the label and below the subtitle.
		params = new RelativeLayout.LayoutParams(-1, -2);
		params.setMargins(0, margin, 0, 0);
		params.addRule(1, 10000);
		params.addRule(6, 10000);
		addView(label, params);
		params = new RelativeLayout.LayoutParams(-2, -2);
		params.setMargins(0, 0, 0, margin);
		params.addRule(3, 10001);
		params.addRule(5, 10001);
		addView(subtitleView, params);
		if (checkable != null) {
			params = new RelativeLayout.LayoutParams(-2, -2);
			params.addRule(11);
			params.addRule(8, 10000);
			addView(checkable, params);
		}
	}
}
