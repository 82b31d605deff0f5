/*
 * Radio button used as a tab. Its button drawable is a StateListDrawable that chooses between a
 * selected and an unselected drawable, with an optional BadgeDrawable layered over both. setLabel,
 * setLabelWithColors or setIcons builds those drawables. release detaches and drops them when the
 * tab bar is torn down, and it assumes one of those setters and a background were applied first.
 */
package com.belrevik.android.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.belrevik.igotchat.R;

public class TabBarButton extends RadioButton {

	private Drawable selectedDrawable;
	private Drawable unselectedDrawable;
	private StateListDrawable stateDrawable;
	private BadgeDrawable badge;
	private Context context;
	
	public TabBarButton(Context context, AttributeSet attributes) {
		super(context, attributes);
		selectedDrawable = null;
		unselectedDrawable = null;
		badge = null;
		this.context = context;
	}

	public TabBarButton(Context context, int type, int tabWidth) {
		super(context);
		selectedDrawable = null;
		unselectedDrawable = null;
		badge = null;
		this.context = context;
		// Type 0 means no badge; any other value creates one sized to the tab width.
		if (type != 0)
			badge = new BadgeDrawable(context, type, tabWidth);
	}
	
	public final void setBadgeCount(int count)
	{
		// Without a badge the count is ignored. Otherwise the view is invalidated so that the new
		// count is drawn.
		if (badge == null)
			return;
		badge.setCount(count);
		invalidate();
	}
	
	public final void setLabel(String label, int colorStyle) {
		// Both states pass colorStyle as the drawable's icon argument, with fixed colour style 0
		// for unselected and 3 for selected.
		TabLabelDrawable unselected = 
				new TabLabelDrawable(context, colorStyle, label, false, 0);
		TabLabelDrawable selected = 
				new TabLabelDrawable(context, colorStyle, label, true, 3);
		applyStateDrawables(selected, unselected);
	}

	public final void setLabelWithColors(String label, int icon, int normalColor, int selectedColor) {
		TabLabelDrawable unselected =
			new TabLabelDrawable(context, icon, label, false, normalColor);
		TabLabelDrawable selected =
			new TabLabelDrawable(context, icon, label, true, selectedColor);
		applyStateDrawables(selected, unselected);
	}
	
	public final void setIcons(int activeIcon, int normalIcon) {
		Resources resources = getResources();
		Drawable unselected = resources.getDrawable(normalIcon);
		Drawable selected = resources.getDrawable(activeIcon);
		applyStateDrawables(selected, unselected);
	}
	
	private void applyStateDrawables(Drawable selectedDrawable, Drawable unselectedDrawable) {
		// The same badge instance is layered over both states, so one setCount updates whichever
		// state is showing.
		if (badge != null) {
			selectedDrawable = new LayerDrawable(new Drawable[]{selectedDrawable, badge});
			unselectedDrawable = new LayerDrawable(new Drawable[]{unselectedDrawable, badge});
		}
		stateDrawable = new StateListDrawable();
		Drawable bottomBarHightLight = getResources().getDrawable(R.drawable.bottom_bar_highlight);
		// A StateListDrawable uses the first entry whose states all match, so order matters.
		// Without window focus the unselected look wins even when checked, and a press shows the
		// selected look. Focus shows the selected look only when checked, and the empty set at the
		// end matches anything.
		stateDrawable.addState(new int[] {
			android.R.attr.state_checked, -android.R.attr.state_window_focused
		}, unselectedDrawable);
		stateDrawable.addState(new int[] {
			-android.R.attr.state_checked, -android.R.attr.state_window_focused
		}, unselectedDrawable);
		stateDrawable.addState(new int[] {
			android.R.attr.state_checked, android.R.attr.state_pressed
		}, selectedDrawable);
		stateDrawable.addState(new int[] {
			-android.R.attr.state_checked, android.R.attr.state_pressed
		}, selectedDrawable);
		stateDrawable.addState(new int[] {
			android.R.attr.state_checked, android.R.attr.state_focused
		}, selectedDrawable);
		stateDrawable.addState(new int[] {
			-android.R.attr.state_checked, android.R.attr.state_focused
		}, unselectedDrawable);
		stateDrawable.addState(new int[] {
			android.R.attr.state_checked
		}, selectedDrawable);
		stateDrawable.addState(new int[] {
			-android.R.attr.state_checked
		}, unselectedDrawable);
		stateDrawable.addState(new int[0], bottomBarHightLight);
		setButtonDrawable(stateDrawable);
		this.selectedDrawable = selectedDrawable;
		this.unselectedDrawable = unselectedDrawable;
	}
	
	public final void release() {
		// Clearing the callbacks keeps the drawables from referring back to this view; afterwards
		// the button cannot draw or be released again.
		selectedDrawable.setCallback(null);
		unselectedDrawable.setCallback(null);
		selectedDrawable = null;
		unselectedDrawable = null;
		if (badge != null) {
			badge.recycle();
			badge = null;
		}
		Drawable currentDrawable;
		currentDrawable = stateDrawable.getCurrent();
		currentDrawable.setCallback(null);		
		stateDrawable.setCallback(null);
		setButtonDrawable(null);
		getBackground().setCallback(null);
		setBackgroundDrawable(null);
		stateDrawable = null;
		context = null;
	}
}
