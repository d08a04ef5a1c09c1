/*
 * A dialog in one of two modes, fixed at construction. In browser mode it creates its own web view
 * under a bar of four buttons; in ad mode it hosts the given AdWebView alone in a coloured frame.
 * loadContent and setSize act on whichever web view was chosen; the navigation buttons exist only
 * in browser mode.
 */
package cn.fennoza.ads.android;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

// A dialog that shows the expanded ad, or a url in a browser with back, forward, refresh and close
final class ExpandDialog extends Dialog
{
	private final Activity activity;
	/**
	 * Either the browser's own web view or the ad's, set once in the constructor.
	 */
	final WebView webView;
	/**
	 * back, forward and refresh stay null in ad mode.
	 */
	private Button back;
	private Button forward;
	private Button refresh;

	ExpandDialog(Activity activity, int theme, int backgroundColor, boolean browser, AdWebView adWebView) {
		super(activity, theme);
		this.activity = activity;
		FrameLayout frame = new FrameLayout(activity);
		frame.setBackgroundColor(backgroundColor);
		if (browser) {
			webView = new WebView(activity);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(new WebViewClient());
			LinearLayout layout = new LinearLayout(activity);
			layout.setOrientation(LinearLayout.VERTICAL);
			LinearLayout bar = new LinearLayout(activity);
			back = button(bar, "Back");
			forward = button(bar, "Forward");
			refresh = button(bar, "Refresh");
			button(bar, "Close");
			layout.addView(bar);
			// Weight 1 with zero height lets the frame take all the height left under the bar.
			layout.addView(frame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
			frame.addView(webView);
			setContentView(layout);
		} else {
			// The ad cannot be cancelled behind its back: it closes through its close button or close()
			setCancelable(false);
			webView = adWebView;
			// The ad web view must not have a parent yet, since a view can belong to only one
			// parent.
			frame.addView(webView);
			setContentView(frame);
		}
	}

	private Button button(LinearLayout bar, String text) {
		Button button = new Button(activity);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// One listener serves all four buttons and tells them apart by identity; the Close
				// button is the one that matches none of them.
				if (v == back) webView.goBack();
				else if (v == forward) webView.goForward();
				else if (v == refresh) webView.reload();
				else dismiss();
			}
		});
		bar.addView(button);
		return button;
	}

	void setOrientation(int orientation) {
		// This applies to the activity behind the dialog, not to the dialog alone.
		activity.setRequestedOrientation(orientation);
	}

	// Loads the url, or the data with the url as its base; a zero size fills the dialog
	void loadContent(String url, String data, String mimeType, int backgroundColor, String encoding, String historyUrl,
			int width, int height, int initialScale) {
		// A zero colour, size or scale keeps the current value; for example, width 320 with height
		// 0 leaves the size unchanged.
		if (backgroundColor != 0) webView.setBackgroundColor(backgroundColor);
		if (width > 0 && height > 0) setSize(width, height);
		if (initialScale > 0) webView.setInitialScale(initialScale);
		// When data is given, the url serves only as the base for its relative links.
		if (data != null) webView.loadDataWithBaseURL(url, data, mimeType, encoding, historyUrl);
		else webView.loadUrl(url);
	}

	void setNavigation(boolean showBack, boolean showForward, boolean showRefresh) {
		// Ad-mode dialogs have no buttons, so the call is ignored.
		if (back == null) return;
		back.setVisibility(showBack ? View.VISIBLE : View.GONE);
		forward.setVisibility(showForward ? View.VISIBLE : View.GONE);
		refresh.setVisibility(showRefresh ? View.VISIBLE : View.GONE);
	}

	void setSize(int width, int height) {
		// Expects the web view to have layout params already, which holds once it has been added
		// to the frame.
		ViewGroup.LayoutParams params = webView.getLayoutParams();
		params.width = width;
		params.height = height;
		webView.setLayoutParams(params);
	}
}
