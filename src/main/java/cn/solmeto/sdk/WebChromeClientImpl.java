/*
 * Keeps every WebChromeClient default; the constructor ignores its web view argument.
 */
package cn.solmeto.sdk;

import android.webkit.WebChromeClient;

/**
 * Chrome client of the ad web view.
 */
class WebChromeClientImpl extends WebChromeClient {
	WebChromeClientImpl(IMWebView webView) {
	}
}
