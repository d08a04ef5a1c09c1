/*
 * The page start and finish callbacks of an AdWebView, implemented by WebViewCallback.
 */
package cn.fennoza.ads.android;

// Page events of an AdWebView
interface WebViewListener
{
	void onPageStarted(AdWebView webView, String url);
	void onPageFinished(AdWebView webView, String url);
}
