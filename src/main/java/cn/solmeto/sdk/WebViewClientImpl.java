/*
 * Two hooks: every link goes to IMWebView.startLocal, whose result decides whether the WebView
 * loads it, and each finished page may make an expanded view visible before the bridge starts.
 */
package cn.solmeto.sdk;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Starts the JavaScript bridge when the ad page has loaded (and shows an expanded page); mailto: and tel: links go to the phone's apps.
 */
class WebViewClientImpl extends WebViewClient {
	final IMWebView webView;

	WebViewClientImpl(IMWebView webView) {
		this.webView = webView;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		LogUtil.logInfo("WebViewClientImpl", "shouldOverrideUrlLoading() -- url:" + url);
		// True keeps the WebView from loading the url; false lets it load inside the ad view.
		return IMWebView.startLocal(view.getContext(), url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// Runs after every finished page, not only the first load, so initJS is called again on
		// later navigations.
		if (webView.isOpenNewWebView) {
			// an expanded page is added hidden and shows once loaded
			webView.setVisibility(View.VISIBLE);
		}
		webView.initJS();
	}
}
