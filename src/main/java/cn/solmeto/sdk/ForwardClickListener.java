/*
 * Click listener that steps the browser's web view forward in its history. It relies on view id
 * 101 being that web view, or the cast fails.
 */
package cn.solmeto.sdk;

import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;

/**
 * Moves the browser's web view forward.
 */
class ForwardClickListener implements OnClickListener {

    public void onClick(View view) {
        WebView webview = (WebView) this.activity.findViewById(101);
        webview.goForward();
    }

    final BrowserActivity activity;

    ForwardClickListener(BrowserActivity browseractivity) {
        super();
        activity = browseractivity;
    }
}
