/*
 * Runs on the request's thread and posts message 3, carrying the answer and the url, to the view's
 * main-thread handler. A view without a handler drops the answer, and the response is null when
 * the request failed.
 */
package cn.fennoza.ads.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

// Hands the answer of a proxied request to the ad view's handler
final class ProxyCallback
{
	private final AdExpandView view;
	private final String url;

	ProxyCallback(AdExpandView view, String url) {
		this.view = view;
		this.url = url;
	}

	void onResponse(String response) {
		Handler handler = view.handler;
		if (handler == null) return;
		Message msg = handler.obtainMessage(3);
		Bundle data = new Bundle();
		data.putString("response", response);
		data.putString("url", url);
		msg.setData(data);
		handler.sendMessage(msg);
	}
}
