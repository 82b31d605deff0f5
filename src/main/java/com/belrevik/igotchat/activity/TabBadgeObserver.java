/*
 * Keeps a tab button's badge in step with the app's unread count. Each change notification for the
 * watched URI rereads the count and sets it on the button. The button is held weakly, so an update
 * that arrives after it is collected does nothing.
 */
package com.belrevik.igotchat.activity;

import android.net.Uri;
import android.os.Handler;

import com.belrevik.android.UriObserver;
import com.belrevik.android.view.TabBarButton;
import com.belrevik.igotchat.core.App;

import java.lang.ref.WeakReference;

public final class TabBadgeObserver extends UriObserver {
	
	private final WeakReference buttonRef; // WeakReference<TabBarButton>
	
	public TabBadgeObserver(Uri uri, WeakReference weakRef, Handler handler, TabBarButton button) {
		super(uri, weakRef, handler);
		this.buttonRef = new WeakReference(button);
	}
	
	@Override
	public final void onChange(boolean selfChange) {
		super.onChange(selfChange);
		getContext();
	}
	
	public final void getContext() {
		
		int count = App.badgeHandler.getUnreadCount();
		TabBarButton button = (TabBarButton)buttonRef.get();
		if (button != null) {
			button.setBadgeCount(count);
		}
	}
}
