/*
 * A web view for the ad page with JavaScript turned on. It passes page starts and finishes to one
 * WebViewListener and stamps the AdTracker's start time when a page finishes.
 */
package cn.fennoza.ads.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

// The web view that shows the ad page and tells its listener of page loads
final class AdWebView extends WebView
{
	private WebViewListener listener;
	private AdTracker tracker;

	AdWebView(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		// Both hooks read the fields when the callback runs, so the listener and tracker may be
		// set after construction.
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (listener != null) listener.onPageStarted(AdWebView.this, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The ad counts as shown from the end of its load
				if (tracker != null) tracker.setStartTime(System.currentTimeMillis());
				if (listener != null) listener.onPageFinished(AdWebView.this, url);
			}
		});
	}

	void setWebViewListener(WebViewListener listener) {
		this.listener = listener;
	}

	void setTracker(AdTracker tracker) {
		this.tracker = tracker;
	}

	// Keeps the parent's kind of layout params, only changing the size
	void setSize(int width, int height) {
		ViewGroup.LayoutParams params = getLayoutParams();
		// A view not yet added to a parent has no params, so plain ViewGroup params are created
		// for it.
		if (params == null) {
			params = new ViewGroup.LayoutParams(width, height);
		}
		params.width = width;
		params.height = height;
		setLayoutParams(params);
	}
}
