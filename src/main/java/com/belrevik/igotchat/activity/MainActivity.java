/*
 * Hosts the app's four tabs (chat, friends, groups, settings) in a scrollable tab bar and runs the
 * start-up checks around them. onCreate builds the tabs, attaches a badge observer to the chat
 * tab, and may show crash-report, rate-app or background-data dialogs. onStart registers the
 * profile observer and C2DM listener, refreshes ads and forwards any VIEW intent to the message
 * screen; onStop undoes these registrations. Options menus and their selections are passed to
 * whichever tab activity is current, so each tab supplies its own menu.
 */
package com.belrevik.igotchat.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.belrevik.android.Logger;
import com.belrevik.android.NetworkUtils;
import com.belrevik.android.c2dm.C2dmRegistration;
import com.belrevik.android.view.ScrollableTabActivity;
import com.belrevik.android.view.TabBarButton;
import com.belrevik.igotchat.R;
import com.belrevik.igotchat.core.AdHelper;
import com.belrevik.igotchat.core.App;
import com.belrevik.igotchat.core.IntentFactory;
import com.belrevik.igotchat.core.ProfileCheckObserver;
import com.belrevik.igotchat.dialog.DialogFactory;
import com.belrevik.igotchat.message.User;
import com.belrevik.igotchat.service.BadgeCountHandler;

import java.lang.ref.WeakReference;

public final class MainActivity extends ScrollableTabActivity 
	implements SharedPreferences.OnSharedPreferenceChangeListener {
	private TabBarButton selectedTab;
	ProfileCheckObserver profileObserver;
	private TabBadgeObserver messageSync;
	private LinearLayout bottomMenu;
	private com.mobclix.android.sdk.MobclixAdView adView;
	private boolean started = false;
	
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// These ids are set ahead of super.onCreate so that they are already in place while it
		// runs.
		this.layoutId = R.layout.activity_scrollable_tab_lite;
		this.contentContainerId = R.id.contentViewLayout;
		this.tabBarContainerId = R.id.bottomBar;
		this.radioGroupId = R.id.bottomMenu;
		this.tabBackgroundId = R.drawable.shape_tab_background_selector;
		super.onCreate(savedInstanceState);
		User.currentOrLoad();
		adView = AdHelper.initAd(this);
		applyPlainTabStyle();
		addTab("Chat", R.drawable.tab_chat, new Intent(App.instance, ConversationListActivity.class),R.drawable.badge);
		addTab("Friends", R.drawable.tab_buddy, new Intent(App.instance, FriendsListActivity.class),0);
		addTab("Groups", R.drawable.tab_accounts, new Intent(App.instance, GroupListActivity.class),0);
		addTab("Settings", R.drawable.tab_preferences, new Intent(App.instance,SettingsActivity.class),0);
		rebuildTabs();
		selectTab(0);
		selectedTab = this.getFirstTabButton();
		// Register message notifier
		Handler h = new Handler();
		// The badge observer is tied to the first tab button, which is the chat tab, the only tab
		// added with a badge drawable.
		this.messageSync = new TabBadgeObserver(BadgeCountHandler.BADGE_COUNT_URI, new WeakReference<Context>(App.instance), h, selectedTab);
		messageSync.register();
		
		// Check for rate App and crash reports
		User user = User.currentOrLoad();
		// Crash reports take precedence: the rate-app prompt is only considered when there are
		// none and a user is loaded.
		if (App.crashReporter.hasReports()) {
			showDialog(5020);
		} else if (user != null) {
			if (user.isRateAppDue()) {
				showDialog(5011);
				// The prompt is rescheduled and saved at once, before the user has answered the
				// dialog.
				user.scheduleRateApp(0);
				user.save();
			} 
		}

		// Check Connectivity-related settings
		ConnectivityManager manager = NetworkUtils.getConnectivityManager(this);
		boolean backgroundDataSetting = manager.getBackgroundDataSetting();
		// This check runs regardless of the dialogs above, so two dialogs can be requested in one
		// launch.
		if (!backgroundDataSetting) {
			showDialog(5022);
		}
		
		// Check Session
		this.profileObserver = new ProfileCheckObserver(new WeakReference<Activity>(this), h);
	}
	
	@Override
	public final void onStart() {
		Logger.debug("onStart Called");
		super.onStart();
		profileObserver.register();
		profileObserver.checkProfileState();

		// Register for C2DM
		switch (C2dmRegistration.getStatus()) {
		case -6:
		case -5:
		case -4:
		case -3:
		case -2:
		// Only these statuses trigger a new registration; the listener below is added on every
		// start either way.
		case 1:
			C2dmRegistration.register(this);
			break;
		}
		C2dmRegistration.registerListener(this);
		
		// Start ads
		adView = AdHelper.refreshAd(this, adView);

		// Handle view intents
		final Intent i = getIntent();
		if (i != null && Intent.ACTION_VIEW.equals(i.getAction())) {
			startActivity(IntentFactory.createViewMessageIntent(i.getData()));
			// Clearing the intent stops a later onStart from forwarding the same message again.
			setIntent(null);
		}
		// Set only after the first start, so the selectTab(0) call in onCreate does not vibrate
		// through onTabChanged.
		started = true;
	}
	
	@Override
	public final void onResume() {
		Logger.debug("onResume Called");
		super.onResume();
		adView = AdHelper.refreshAd(this, adView);		
		App.syncManager.requestSync();
		messageSync.getContext();
	}
	
	@Override
	public final void onStop() {
		super.onStop();
		profileObserver.unregister();
		C2dmRegistration.unregisterListener(this);
		if (adView != null) {
			// The ad SDK is stopped only when an ad view was created.
			com.mobclix.android.sdk.Mobclix.stop();
		}
	}
	
	@Override
	public final void onDestroy() {
		selectedTab = null;
		if (bottomMenu != null) {
			bottomMenu.removeAllViews();
			bottomMenu = null;
		}
		if (profileObserver != null) {
			profileObserver.release();
			profileObserver = null;
		}
		messageSync.unregister();
		super.onDestroy();
	}
	
	@Override
	protected final Dialog onCreateDialog(final int id) {
		Dialog d = DialogFactory.createDialog(this, id);
		return (d == null ? super.onCreateDialog(id) : d);
	}
	
	@Override public final boolean onCreateOptionsMenu(Menu menu) {
		return getCurrentActivity().onCreateOptionsMenu(menu);
	}
	
	@Override public final boolean onOptionsItemSelected(MenuItem item) {
		return getCurrentActivity().onOptionsItemSelected(item);
	}
	
	public final boolean onPrepareOptionsMenu(Menu menu) {
		return getCurrentActivity().onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected final void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Logger.debug("onActivityResult called");
		switch (requestCode) {
		// For request 999, a cancelled result finishes this activity, while result code 2 switches
		// to the Friends tab (index 1) and shows dialog 5012.
		case (999):
			switch (resultCode) {
			case (Activity.RESULT_CANCELED):
				finish();
				break;
			case (2): 
				selectTab(1);
				showDialog(5012);
			}
		}
	}

	@Override
	protected final void onTabChanged() {
		if (started) App.vibrate();
	}
	
	@Override
	protected final void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		DialogFactory.prepareDialog(this, id, dialog);
	}

	public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// runOnUiThread makes the refresh run on the UI thread, whichever thread reports the
		// preference change.
		this.runOnUiThread(new MainRefreshRunnable(this));
	}

}
