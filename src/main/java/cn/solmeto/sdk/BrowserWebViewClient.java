/*
 * Keeps the browser activity's toolbar in step with page loads and decides where links go. When a
 * page starts loading, it draws forward as disabled, shows the progress bar and hides the reload
 * icon. When the page finishes, it hides the progress bar, shows reload, and sets the back and
 * forward images from the web view's history. All views are fetched from the activity by fixed ids
 * 102, 103, 105 and 106, so those views must exist with those types when these callbacks fire.
 */
package cn.solmeto.sdk;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * WebView client of the browser activity
 */
class BrowserWebViewClient extends WebViewClient {

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Errors are only passed to LogUtil, whose methods are empty, so a failed load changes
        // nothing visible here.
        LogUtil.logInfo(this.activity.className, "onReceivedError() -- url:" + failingUrl);
        return;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
    	LogUtil.logInfo(this.activity.className, "shouldOverrideUrlLoading() -- url:" + url);
        // mailto: and tel: urls are handed to IMWebView.startLocal, and every other url is loaded
        // in this same view; both branches return true, so every navigation is handled by the app.
        if (url.startsWith("mailto:")  || url.startsWith("tel:")) {
            IMWebView.startLocal(this.activity, url);
            return true;
        } else {
        	view.loadUrl(url);
            return true;
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        LogUtil.logInfo(this.activity.className, "start load source ... the url is:" + url);
        super.onPageStarted(view, url, favicon);
        // Forward stays drawn as disabled while a page loads; onPageFinished resets it from
        // canGoForward.
        ImageView forwardButton = (ImageView) this.activity.findViewById(102);
        forwardButton.setImageBitmap(this.activity.forwardDisabledBitmap);
        ProgressBar progressbar = (ProgressBar) this.activity.findViewById(105);
        progressbar.setVisibility(View.VISIBLE);
        ImageView reloadImage = (ImageView) this.activity.findViewById(106);
        reloadImage.setImageBitmap(this.activity.bitmapFromByte(EncodedPngImages.reloadImage));
        // The reload icon is hidden while the spinner shows, and onPageFinished swaps them back.
        reloadImage.setVisibility(View.INVISIBLE);
        return;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        LogUtil.logInfo(this.activity.className, "page is download ... the url is:" + url);
        ImageView forwardButton = (ImageView) this.activity.findViewById(102);
        ImageView backButton = (ImageView) this.activity.findViewById(103);
        ProgressBar progressbar = (ProgressBar) this.activity.findViewById(105);
        progressbar.setVisibility(View.INVISIBLE);
        ImageView reloadImage = (ImageView) this.activity.findViewById(106);
        reloadImage.setImageBitmap(this.activity.bitmapFromByte(EncodedPngImages.reloadImage));
        reloadImage.setVisibility(View.VISIBLE);
        // Example: after one step back in history, canGoForward is true, so the forward button
        // gets forwardEnabledBitmap.
        if (view.canGoForward()) {
            forwardButton.setImageBitmap(this.activity.forwardEnabledBitmap);
        } else {
            forwardButton.setImageBitmap(this.activity.forwardDisabledBitmap);
        }
        if (view.canGoBack()) {
            backButton.setImageBitmap(this.activity.backEnabledBitmap);
        } else {
            backButton.setImageBitmap(this.activity.backDisabledBitmap);
        }
        return;
    }

    final BrowserActivity activity;

	BrowserWebViewClient(BrowserActivity browseractivity) {
		super();
		activity = browseractivity;

	}
}
