/*
 * Ties an AdExpandView to its web view's page events. Each page start clears the view's pending
 * video and resets the view. Each finished page reports the default size and state to the page's
 * bridge and starts the transition animation, and only the first finished load moves the tracking
 * URLs into the tracker's click URLs.
 */
package cn.fennoza.ads.android;

// Resets the ad view when a page starts, and starts the ad when its page has loaded
final class WebViewCallback implements WebViewListener
{
	private final AdExpandView view;

	WebViewCallback(AdExpandView view) {
		this.view = view;
	}

	public void onPageStarted(AdWebView webView, String url) {
		AdExpandView.clearPendingVideo(view, false);
		AdExpandView.resetView(view);
	}

	public void onPageFinished(AdWebView webView, String url) {
		// clearFirstLoad turns the flag off, so later loads skip the tracking step.
		if (view.firstLoad) {
			AdExpandView.clearFirstLoad(view, false);
			if (view.tracker != null) view.tracker.clickUrls = view.trackingUrls;
		}
		// With defaultWidth 320 and defaultHeight 50 this runs
		// "window.srmaibridge.fireChangeEvent({ size: { width: 320, height: 50}, state: 'default'
		// });".
		AdExpandView.runScript(view, new StringBuilder("window.srmaibridge.fireChangeEvent({ size: { width: ").append(view.defaultWidth)
				.append(", height: ").append(view.defaultHeight).append("}, state: 'default' });").toString());
		AdExpandView.startAnimation(view, SMAdBannerView.getTransitionMode());
	}
}
