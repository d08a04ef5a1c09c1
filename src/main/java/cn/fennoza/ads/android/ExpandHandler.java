/*
 * Maps the message codes of bridge calls to static AdExpandView handlers on the main looper, so
 * the handlers may touch views. Codes 8 and 18 both open the browser, and unknown codes are
 * dropped.
 */
package cn.fennoza.ads.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

// Runs the bridge calls of an AdExpandView on the main thread
final class ExpandHandler extends Handler
{
	private final AdExpandView view;

	ExpandHandler(AdExpandView view) {
		super(Looper.getMainLooper());
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		// The view was detached and its web view destroyed
		if (view.webView == null) return;
		Bundle data = msg.getData();
		switch (msg.what) {
		case 0: AdExpandView.handleExpand(view, data); break;
		case 1:
			// Code 1 is split by viewState: state 1 gets the resized close, and every other state
			// gets the regular close.
			if (view.viewState == 1) AdExpandView.handleCloseResized(view, data);
			else AdExpandView.handleClose(view, data);
			break;
		case 2: AdExpandView.handleLoadUrl(view, data); break;
		case 3: AdExpandView.handleProxyResponse(view, data); break;
		case 4: AdExpandView.handleAnimation(view, data); break;
		case 8:
		case 18: AdExpandView.openBrowser(view, data); break;
		case 9: AdExpandView.handleError(view, data); break;
		case 10: AdExpandView.handleHide(view, data); break;
		case 11: AdExpandView.handleShow(view, data); break;
		case 12: AdExpandView.handlePlayVideo(view, data); break;
		case 13: AdExpandView.handlePlayAudio(view, data); break;
		case 14: AdExpandView.handleResize(view, data); break;
		case 15: AdExpandView.handleMediaOperate(view, data); break;
		case 16: AdExpandView.handleUseCustomClose(view, data); break;
		default: break;
		}
	}
}
