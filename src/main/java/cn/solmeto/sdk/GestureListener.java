/*
 * Gesture callbacks for an IMWebView. Returning true marks a scroll or fling as consumed, so
 * gestures are swallowed while the web view's scrollable flag (set by MessageHandler) is false and
 * pass on when it is true.
 */
package cn.solmeto.sdk;

import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;

/**
 * Takes scrolls and flings from the ad web view while it is not scrollable.
 */
class GestureListener extends SimpleOnGestureListener {
	final IMWebView webView;

	GestureListener(IMWebView webView) {
		this.webView = webView;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return !webView.scrollable;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return !webView.scrollable;
	}
}
