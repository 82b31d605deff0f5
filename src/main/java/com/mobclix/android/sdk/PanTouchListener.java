package com.mobclix.android.sdk;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

final class PanTouchListener implements View.OnTouchListener {
	private AdCreative panner;

	PanTouchListener(AdCreative panner) {
		this.panner = panner;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// Max drag distance in each direction, from the panner's width and
		// height relative to the view's size.
		float maxDragX = (this.panner.width - v.getWidth()) / 2.0F;
		float maxDragY = (this.panner.height - v.getHeight()) / 2.0F;
		ImageView view = (ImageView) v;
		float dx;
		float dy;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// touchDown keeps the down point for the click test, while previousTouch is overwritten
			// on every move.
			this.panner.touchDownX = this.panner.previousTouchX = event.getX();
			this.panner.touchDownY = this.panner.previousTouchY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE: {
			float currentTouchX = event.getX();
			float currentTouchY = event.getY();
			// distance moved since the previous touch event
			dx = this.panner.previousTouchX - currentTouchX;
			dy = this.panner.previousTouchY - currentTouchY;

			// Zero or less means the panner fits the view on this axis, so it does not pan.
			if (maxDragX > 0) {
				// clamp the offset to the max drag distance
				this.panner.dragOffsetX += dx;
				if (this.panner.dragOffsetX > maxDragX
						|| -this.panner.dragOffsetX > maxDragX) {
					this.panner.dragOffsetX = this.panner.dragOffsetX > maxDragX ? maxDragX
							: -maxDragX;
					view.scrollTo((int) this.panner.dragOffsetX, view.getScrollY());
				} else {
					view.scrollBy((int) dx, 0);
				}
			}
			if (maxDragY > 0) {
				this.panner.dragOffsetY += dy;
				if (this.panner.dragOffsetY > maxDragY
						|| -this.panner.dragOffsetY > maxDragY) {
					this.panner.dragOffsetY = this.panner.dragOffsetY > maxDragY ? maxDragY
							: -maxDragY;
					view.scrollTo(view.getScrollX(),
							(int) this.panner.dragOffsetY);
				} else {
					view.scrollBy(0, (int) dy);
				}
			}
			// Becomes the previous position for the next move event.
			this.panner.previousTouchX = currentTouchX;
			this.panner.previousTouchY = currentTouchY;
			break;
		}
		case MotionEvent.ACTION_UP:
			float upX = event.getX();
			float upY = event.getY();
			float delta = 20;
			// touchDown is set only on down, so this measures from the down point.
			if (Math.abs(upX - this.panner.touchDownX) < delta
					&& Math.abs(upY - this.panner.touchDownY) < delta) {
				// barely moved since touch down: treat as a click
				this.panner.launchBrowser();
			}
			break;
		}
		return false;
	}
}
