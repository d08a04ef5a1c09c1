/*
 * Answers the ad's size questions as JavaScript object literals in density-independent units and
 * passes display commands from JavaScript straight to the IMWebView, which does the actual work.
 */
package cn.solmeto.sdk.controller;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.JavascriptInterface;

import cn.solmeto.sdk.Devices;
import cn.solmeto.sdk.IMWebView;

/**
 * Sizes of the ad and the screen (in dp, as JavaScript object literals), and the ad's expand, resize, close,
 * hide and show.
 */
public class LMDisplayController extends LMController {

	public LMDisplayController(IMWebView webView, Context context) {
		super(webView, context);
	}

	private static String size(int widthPx, int heightPx) {
		// Pixels are divided by Devices.density and rounded: 720 x 1280 px at density 2.0 gives {
		// width: 360, height: 640 }.
		return "{ width: " + Math.round(widthPx / Devices.density) + ", height: " + Math.round(heightPx / Devices.density) + " }";
	}

	public String getSize() {
		// A zero width means the view has not been laid out yet, so the size requested through the
		// bridge is reported instead.
		if (webView.getWidth() == 0) {
			return size(webView.getLmmobWidth(), webView.getLmmobHeight());
		}
		return size(webView.getWidth(), webView.getHeight());
	}

	/** The size the ad can expand to: its window's content, or the screen before it is laid out. */
	public String getMaxSize() {
		View root = webView.getRootView();
		// The root view's size counts only once it is laid out; a zero width falls back to the
		// full display metrics.
		if (root != null && root.getWidth() > 0) {
			return size(root.getWidth(), root.getHeight());
		}
		return getScreenSize();
	}

	public String getScreenSize() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return size(dm.widthPixels, dm.heightPixels);
	}

	/** Expands to the page at url, or in place when there is none, to width x height dp centred on the screen. */
	@JavascriptInterface
	public void expand(String url, int width, int height) {
		webView.setLmmobWidth(width);
		webView.setLmmobHeight(height);
		webView.setLmmobX(width);
		webView.setLmmobY(height);
		webView.expand(url);
	}

	@JavascriptInterface
	public void resize(int width, int height) {
		webView.resize(width, height);
	}

	@JavascriptInterface
	public void close() {
		webView.close();
	}

	@JavascriptInterface
	public void hide() {
		webView.hide();
	}

	@JavascriptInterface
	public void show() {
		webView.show();
	}
}
