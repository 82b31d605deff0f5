/*
 * Hosts child activities as tabs. Each tab is a TabBarButton in a RadioGroup, and its content is
 * the decor view of a child activity started through the LocalActivityManager. Subclasses set the
 * layout and container ids before onCreate runs, add tabs with addTab, then call rebuildTabs to
 * create the buttons. Tabs live in parallel lists indexed by position, and each button's id is its
 * index, so a checked id is used directly as a list index. While the activity is resumed, an
 * ACTION_CHANGE_TAB broadcast selects a tab by index.
 */
package com.belrevik.android.view;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ScrollableTabActivity extends ActivityGroup implements RadioGroup.OnCheckedChangeListener {

	private LinkedList tabButtonTypes;
	private ChangeTabBroadcastReceiver changeTabReceiver;
	public static String EXTRA_TAB_INDEX;
	private static String ACTION_CHANGE_TAB;
	/**
	 * layoutId and the container ids are read in onCreate, so a subclass must assign them before
	 * calling super.onCreate.
	 */
	protected int layoutId;
	protected int contentContainerId;
	protected int tabBarContainerId;
	protected int radioGroupId;
	protected int tabBackgroundId;
	private LocalActivityManager localActivityManager;
	private LinearLayout contentLayout;
	private LinearLayout tabBarLayout;
	private RadioGroup tabRadioGroup;
	private LinearLayout.LayoutParams contentParams;
	private RadioGroup.LayoutParams tabButtonParams;
	private int normalColorStyle;
	private int selectedColorStyle;
	private List tabIntents;
	private List tabStyles;
	private List tabTitles;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		localActivityManager = getLocalActivityManager();
		setContentView(layoutId);
		contentLayout = (LinearLayout) findViewById(contentContainerId);
		tabBarLayout = (LinearLayout) findViewById(tabBarContainerId);
		tabRadioGroup = (RadioGroup) findViewById(radioGroupId);
		contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		normalColorStyle = 0;
		selectedColorStyle = 3;
		tabRadioGroup.setOnCheckedChangeListener(this);
		tabIntents = new ArrayList();
		tabTitles = new ArrayList();
		tabStyles = new ArrayList();
		tabButtonParams = new RadioGroup.LayoutParams(64, RadioGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void onPause() {
		unregisterReceiver(changeTabReceiver);
		changeTabReceiver = null;
		super.onPause();
	}

	@Override
	public void onResume() {
		// The receiver exists only between onResume and onPause, so tab-change broadcasts are
		// handled only while the activity is in front.
		IntentFilter filter = new IntentFilter(ACTION_CHANGE_TAB);
		changeTabReceiver = new ChangeTabBroadcastReceiver(this);
		// Not exported: only this app's own broadcasts change the tab.
		registerReceiver(changeTabReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Removing the listener first keeps the teardown from triggering tab switches. Each child
		// is cast to TabBarButton, which holds because rebuildTabs adds only those.
		tabRadioGroup.setOnCheckedChangeListener(null);
		for (int i = 0; i < tabRadioGroup.getChildCount(); i++)
			((TabBarButton) tabRadioGroup.getChildAt(i)).release();
		tabRadioGroup.removeAllViews();
		tabRadioGroup = null;
		tabBarLayout.removeAllViews();
		tabBarLayout = null;
		localActivityManager.removeAllActivities();
		localActivityManager = null;
		super.onDestroy();
	}
	
	protected final void addTab(String title, int selectedStyle, Intent intent, int badgeType) {
		// The colour styles are copied at this moment, so applyPlainTabStyle affects only tabs
		// added after it. The first entry later becomes the icon argument of setLabelWithColors.
		int newStyle[] = {
			selectedStyle, normalColorStyle, selectedColorStyle
		};
		tabStyles.add(newStyle);
		tabIntents.add(intent);
		tabTitles.add(title);
		tabButtonTypes.add(badgeType);
	}
	
	public final void rebuildTabs() {
		tabRadioGroup.removeAllViews();
		int screenWidth;
		try {
			// This is how many 64-pixel tabs fit across the display; a 480-pixel display gives 7.
			screenWidth = (int) ((double) getWindowManager().getDefaultDisplay().getWidth() / 64.0);
		} catch (Exception ex) {
			//just in case...
			screenWidth = 5;
		}
		int width = getWindowManager().getDefaultDisplay().getWidth();
		// Up to that many tabs share the width equally; more tabs, or none, fall back to a fifth
		// of the width. On 480 pixels, 4 tabs get 120 each and 8 tabs get 96 each.
		int tabWidth = tabIntents.size() <= 0 || tabIntents.size() > screenWidth ? width / 5 : width / tabIntents.size();
		// These statics are set before any button is built, because every TabLabelDrawable reads
		// them when it draws.
		TabLabelDrawable.tabWidth = tabWidth;
		TabLabelDrawable.screenWidth = width;
		tabButtonParams = new RadioGroup.LayoutParams(tabWidth, RadioGroup.LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < tabIntents.size(); i++) {
			TabBarButton btn = new TabBarButton(this, (Integer) tabButtonTypes.get(i), tabWidth);
			btn.setPadding(10, 10, 10, 10);
			btn.setBackgroundDrawable(getResources().getDrawable(tabBackgroundId));
			int style[] = (int[]) tabStyles.get(i);
			// The style array length picks the button's look: one value gives a label, two give a
			// pair of icons, and three give a label with explicit normal and selected colours.
			if (style.length == 1)
				btn.setLabel((String) tabTitles.get(i), style[0]);
			else
			if (style.length == 2)
				btn.setIcons(style[0], style[1]);
			else
			if (style.length == 3)
				btn.setLabelWithColors((String) tabTitles.get(i), style[0], style[1], style[2]);
			// The button id equals its list index, which onCheckedChanged relies on.
			btn.setId(i);
			btn.setGravity(Gravity.CENTER);
			tabRadioGroup.addView(btn, i, tabButtonParams);
		}
	}
	
	public final TabBarButton getFirstTabButton() {
		return (TabBarButton) tabRadioGroup.getChildAt(0);
	}
	
	@Override
	public void onConfigurationChanged(Configuration config) {
		// The rebuild replaces every button, so the checked tab is remembered and checked again
		// afterwards.
		int lastId = tabRadioGroup.getCheckedRadioButtonId();
		rebuildTabs();
		if (lastId != -1)
			selectTab(lastId);
		super.onConfigurationChanged(config);
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any exception from the subclass hook is swallowed so that the tab content still
		// switches.
		try {
			onTabChanged();
		} catch (Exception ex) {
		}
		showTabActivity((String) tabTitles.get(checkedId), (Intent) tabIntents.get(checkedId));
	}
	
	protected void onTabChanged() {
	}
	
	public final void selectTab(int selectedTabIndex) {
		tabRadioGroup.check(selectedTabIndex);
		showTabActivity((String) tabTitles.get(selectedTabIndex), (Intent) tabIntents.get(selectedTabIndex));
	}
	
	protected final void applyPlainTabStyle() {
		normalColorStyle = 0;
		selectedColorStyle = 1;
	}
	
	private void showTabActivity(String tab, Intent intent) {
		// The previous tab's view is removed, and the child activity started under the tab title
		// as its id supplies the new one.
		contentLayout.removeAllViews();
		View view = localActivityManager.startActivity(tab, intent).getDecorView();
		contentLayout.addView(view, contentParams);
	}

	public ScrollableTabActivity() {
		tabButtonTypes = new LinkedList();
	}

	static {
		ACTION_CHANGE_TAB = "com.belrevik.changeTab";
	}

	public static class ChangeTabBroadcastReceiver extends BroadcastReceiver {

		private ScrollableTabActivity tabActivity;
		
		public ChangeTabBroadcastReceiver(ScrollableTabActivity tabActivity) {
			this.tabActivity = tabActivity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// 0 when the extra is absent, so the first tab is selected.
			int tabIndex = intent.getIntExtra(ScrollableTabActivity.EXTRA_TAB_INDEX, 0);
			tabActivity.selectTab(tabIndex);
		}
	}
}
