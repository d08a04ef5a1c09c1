/*
 * Click listener that reloads the web view found under id 101, which must be a WebView or the cast
 * fails.
 */
package cn.solmeto.sdk;

import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;

/**
 * Reload click listener
 */
class ReloadClickListener implements OnClickListener {

    public void onClick(View view) {
        WebView webview = (WebView) this.activity.findViewById(101);
        webview.reload();
    }

	final BrowserActivity activity;
	ReloadClickListener(BrowserActivity browseractivity) {
		super();
		activity = browseractivity;
	}
}
