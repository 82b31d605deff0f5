/*
 * Holds a bitmap together with a request tag kept only through a weak reference, so the tag can be
 * garbage collected while the drawable lives, and getRequest then returns null.
 */
package com.belrevik.android.drawable;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.belrevik.android.image.RequestHolder;

import java.lang.ref.WeakReference;

public final class WeakTagBitmapDrawable extends BitmapDrawable implements
		RequestHolder {
	private WeakReference reference;

	public WeakTagBitmapDrawable(Object tag, Bitmap bitmap) {
		super(bitmap);
		this.reference = new WeakReference(tag);
	}

	@Override
	public final Object getRequest() {
		return reference != null ? reference.get() : null;
	}
}
