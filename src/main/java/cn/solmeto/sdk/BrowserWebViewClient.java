package cn.solmeto.sdk;

import android.app.Activity;
import android.graphics.Bitmap;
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
        Activity activity = (Activity) view.getContext();
        LogUtil.logInfo(this.activity.className, "onReceivedError() -- url:" + failingUrl);
        return;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
    	LogUtil.logInfo(this.activity.className, "shouldOverrideUrlLoading() -- url:" + url);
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
        ImageView imageview = (ImageView) this.activity.findViewById(102);
        imageview.setImageBitmap(this.activity.rotatedBackBitmap);
        ProgressBar progressbar = (ProgressBar) this.activity.findViewById(105);
        progressbar.setVisibility(0);
        ImageView imageview1 = (ImageView) this.activity.findViewById(106);
        String imageValue = EncodedPngImages.pngImageFive;
        imageview1.setImageBitmap(this.activity.bitmapFromByte(imageValue));
        imageview1.setVisibility(4);
        return;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        LogUtil.logInfo(this.activity.className, "page is download ... the url is:" + url);
        ImageView imageview = (ImageView) this.activity.findViewById(102);
        ImageView imageview1 = (ImageView) this.activity.findViewById(103);
        ProgressBar progressbar = (ProgressBar) this.activity.findViewById(105);
        progressbar.setVisibility(4);
        ImageView imageview2 = (ImageView) this.activity.findViewById(106);
        String imageValue = EncodedPngImages.pngImageFive;
        imageview2.setImageBitmap(this.activity.bitmapFromByte(imageValue));
        imageview2.setVisibility(0);
        if (view.canGoForward()) {
            imageview.setImageBitmap(this.activity.rotatedForwardBitmap);
        } else {
            imageview.setImageBitmap(this.activity.rotatedBackBitmap);
        }
        if (view.canGoBack()) {
            imageview1.setImageBitmap(this.activity.forwardBitmap);
        } else {
            imageview1.setImageBitmap(this.activity.backBitmap);
        }
        return;
    }

    final BrowserActivity activity;

	BrowserWebViewClient(BrowserActivity browseractivity) {
		super();
		activity = browseractivity;

	}
}
