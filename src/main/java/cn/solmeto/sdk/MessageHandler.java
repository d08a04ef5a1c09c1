/*
 * Maps message codes posted for an IMWebView to the web view's own methods; each code triggers one
 * action and unknown codes are ignored. The default constructor takes the looper of the thread
 * that creates the handler, so creating it on the main thread is what puts these view changes
 * there.
 */
package cn.solmeto.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.solmeto.sdk.controller.LMPlayerController;

import org.json.JSONObject;

/**
 * Runs the calls that the ad's JavaScript makes on the IMWebView on the main thread.
 */
class MessageHandler extends Handler {
	final IMWebView webView;

	MessageHandler(IMWebView webView) {
		super();
		this.webView = webView;
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle data = msg.getData();
		switch (msg.what) {
		case 100014:
			webView.doResize(msg);
			break;
		case 100015:
			// An expanded view, or one that opened a new web view, closes its expansion and a
			// resized one returns to its size. Otherwise the ad itself is hidden, told it is
			// closed, and the next ad is requested.
			if (webView.viewState == ViewState.EXPANDED || webView.isOpenNewWebView) {
				webView.closeExpanded();
			} else if (webView.viewState == ViewState.RESIZED) {
				webView.closeResized();
			} else {
				webView.viewState = ViewState.CLOSE;
				webView.setVisibility(View.GONE);
				webView.injectJavaScript("window.immobview.fireChangeEvent({ state: 'close' });");
				webView.requestNextAd();
			}
			break;
		case 100016:
			webView.doHide(IMWebView.VISIABLITYTYPE_MYSELF);
			break;
		case 100017:
			webView.doShow();
			break;
		case 100018:
			// Runs first so the saved state is the one from before the expansion.
			webView.saveCurrentState();
			webView.doExpand(data);
			break;
		case 100021:
			// Each video request builds a new LMPlayerController from the URL and the player
			// properties string in the bundle.
			new LMPlayerController(webView, webView.getContext()).playVideo(data.getString(IMWebView.EXPAND_URL),
					data.getString(IMWebView.PLAYER_PROPERTIES));
			break;
		case 100022:
			webView.playAudioImpl(data);
			break;
		case 100023:
			// quote escapes both strings, so a message holding a quote character stays inside one
			// JavaScript string.
			webView.injectJavaScript("window.immobview.fireErrorEvent(" + JSONObject.quote(data.getString("message")) + ", "
					+ JSONObject.quote(data.getString("action")) + ");");
			break;
		case 100025:
			webView.doOpen(data.getString("url"), data.getBoolean("isExternalBroswer"));
			break;
		case 100037:
			// Sets the flag that GestureListener reads to decide whether scrolls and flings are
			// swallowed.
			webView.scrollable = data.getBoolean("scrollable");
			break;
		case 100038:
			webView.loadJavascript(data.getString("javascriptStr"));
			break;
		case 100042:
			webView.expandResize();
			break;
		}
	}
}
