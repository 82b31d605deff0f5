/*
 * A list row for one contact: a 57 dp avatar at the left, a name line beside it aligned with the
 * avatar's top, and a one-line detail line under the name. Multi-choice rows add a checkbox at the
 * right edge. The views are public fields built here, and RecipientBar reads nameView's text to
 * build a recipient.
 */
package com.belrevik.igotchat.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevik.android.TextStyles;
import com.belrevik.android.util.DisplayUtils;
import com.belrevik.igotchat.R;

public class RecipientListItemView extends RelativeLayout {

	public int position;
	public Long itemId;
	
	public ImageView avatar;		
	public TextView nameView;
	public TextView detailView;		
	/**
	 * Null unless the row was built for multi-choice.
	 */
	public CheckBox checkBox;

	public RecipientListItemView(Context context) {
		super(context);
		buildLayout(false);
	}

	public RecipientListItemView(Context context, AttributeSet attrSet) {
		super(context, attrSet);
		buildLayout(false);
	}
	
	public RecipientListItemView(Context context, boolean isMultiChoice) {
		super(context);
		buildLayout(isMultiChoice);
	}
	
	/**
	 * Fixed ids let the RelativeLayout rules below refer to sibling views; they only need to be
	 * unique within this row.
	 */
	private static final int AVATAR_ID = 10000;
	private static final int NAME_ID = 10001;
	private static final int ALIAS_ID = 10002;
	private static final int CHECKBOX_ID = 10003;
	
	private void buildLayout(boolean isMultiChoice) {
		this.setBackgroundColor(Color.WHITE);
		Context context = this.getContext();
		
		// create views
		// add avatar view
		avatar = new ImageView(context);
		avatar.setId(AVATAR_ID);
		
		// add name view
		nameView = new TextView(context);
		nameView.setId(NAME_ID);
		nameView.setTextAppearance(context, R.style.ListItemLine1);
		TextStyles.applyStyle(200, nameView);
		
		// add alias view
    	detailView = new TextView(context);
    	detailView.setId(ALIAS_ID);
    	detailView.setLines(1);
    	detailView.setTextAppearance(context, R.style.ListItemLine2);
    	TextStyles.applyStyle(201, detailView);
    		    	    	
		// layout views
    	LayoutParams params = new LayoutParams(DisplayUtils.dp57, DisplayUtils.dp57);
    	params.setMargins(0, 0, DisplayUtils.dp10, 0);
    	params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		this.addView(avatar, params);
    		    	
    	params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	params.setMargins(DisplayUtils.dp2, DisplayUtils.dp6, DisplayUtils.dp2, 1);
    	// The name sits right of the avatar with the tops aligned, and the detail line goes under
    	// the name, left-aligned to it.
    	params.addRule(RelativeLayout.RIGHT_OF, AVATAR_ID);
    	params.addRule(RelativeLayout.ALIGN_TOP, AVATAR_ID);
    	this.addView(nameView, params);
    	
    	params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	params.setMargins(DisplayUtils.dp2, 0, DisplayUtils.dp2, DisplayUtils.dp6);
    	params.addRule(RelativeLayout.BELOW, NAME_ID);
    	params.addRule(RelativeLayout.ALIGN_LEFT, NAME_ID);
    	this.addView(detailView, params);
		    	
    	if (isMultiChoice) {
			checkBox = new CheckBox(context);
			checkBox.setId(CHECKBOX_ID);
			// Neither focusable nor clickable, so taps go to the row and its list, and the checked
			// state must be set from code.
			checkBox.setFocusable(false);
			checkBox.setClickable(false);

	    	params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    	// Pinned to the right edge and stretched over the row's height, then centred
	    	// vertically.
	    	params.addRule(RelativeLayout.CENTER_VERTICAL);
	    	params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    	params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	    	params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    	params.setMargins(0, 0, DisplayUtils.dp6, 0);
			addView(checkBox, params);
    	}
	}

}
