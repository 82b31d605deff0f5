/*
 * Builds a list row: an icon at the left, a label filling the space to its right, and optionally a
 * check box or radio button at the right, aligned with the icon's bottom. The constructor calls
 * initViews, layoutViews and applyStyle in that order, since layoutViews adds the views initViews
 * creates and refers to the icon by its id. It passes 0 to initViews, so this class alone makes no
 * checkable.
 */
package com.belrevik.android.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevik.android.TextStyles;
import com.belrevik.android.util.DisplayUtils;
import com.belrevik.igotchat.R;

public class ListItemLayout extends RelativeLayout
{
	public ImageView icon;
	public CompoundButton checkable;
	public TextView label;
	public Long itemId;

	protected int iconWidth, iconHeight;

	public ListItemLayout(Context context, int iconWidth, int iconHeight)
	{
		super(context);
		this.iconWidth = iconWidth;
		this.iconHeight = iconHeight;
		initViews(0);
		layoutViews();
		applyStyle();
	}

	protected void initViews(int checkableFlags)
	{
		Context context = getContext();
		icon = new ImageView(context);
		// Fixed ids let the RIGHT_OF and ALIGN_BOTTOM rules find the icon.
		icon.setId(10000);
		label = new TextView(context);
		label.setId(10001);
		label.setGravity(Gravity.CENTER_VERTICAL);
		// 0 means none, 1 a CheckBox, and any other value a RadioButton.
		if (checkableFlags != 0) checkable = (checkableFlags == 1) ? new CheckBox(context) : new RadioButton(context);
	}

	protected void applyStyle()
	{
		setBackgroundColor(Color.WHITE);
		Context context = getContext();
		label.setTextAppearance(context, R.style.ListItemLine1);
		TextStyles.applyStyle(200, label);
	}

	protected void layoutViews()
	{
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(iconWidth, iconHeight);
		rlp.setMargins(0, 0, DisplayUtils.dp10, 0);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		addView(icon, rlp);

		// Fills the parent, but RIGHT_OF starts it after the icon and the icon's right margin.
		rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		rlp.addRule(RelativeLayout.RIGHT_OF, icon.getId());
		rlp.addRule(RelativeLayout.CENTER_VERTICAL);
		addView(label, rlp);

		if (checkable != null)
		{
			rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rlp.addRule(RelativeLayout.ALIGN_BOTTOM, icon.getId());
			addView(checkable, rlp);
		}
	}
}
