/*
 * Chrome client for the browser activity whose progress callback has an empty body, so progress
 * changes trigger no UI update from this class.
 */
package cn.solmeto.sdk;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Chrome client of the browser activity; ignores progress updates.
 */
class BrowserChromeClient extends WebChromeClient {

    @Override
    public void onProgressChanged(WebView webview, int i) {

    }

    final BrowserActivity activity;

    BrowserChromeClient(BrowserActivity browseractivity) {
        super();

        activity = browseractivity;

    }
}
