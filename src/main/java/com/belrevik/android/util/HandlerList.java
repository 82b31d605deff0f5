/*
 * Keeps a synchronized list of Handlers and sends every registered handler its own Message
 * carrying the given what code and object. addHandler skips a handler already in the list.
 */
package com.belrevik.android.util;

import android.os.Handler;
import android.os.Message;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class HandlerList {

	private List handlers;

	public HandlerList() {
		handlers = Collections.synchronizedList(new LinkedList());
	}

	@SuppressWarnings("unchecked")
	public final void dispatchMessage(int what, Object value) {
		// Iterating a synchronized list requires holding its lock by hand, so additions and
		// removals wait until every handler has been sent its message.
		synchronized (handlers) {
			for (Handler handler : (List<Handler>) handlers) {
				Message message = handler.obtainMessage();
				message.what = what;
				message.obj = value;
				handler.sendMessage(message);
			}
		}
	}

	@SuppressWarnings("unchecked")
	public final void addHandler(Handler handler) {
		if (!handlers.contains(handler)) {
			synchronized (handlers) {
				handlers.add(handler);
			}
		}
	}

	public final void removeHandler(Handler handler) {
		synchronized (handlers) {
			handlers.remove(handler);
		}
	}
}
