/*
 * Chooses the theme for an ExpandDialog and builds it. init must run before create so that the
 * option-based themes are set.
 */
package cn.fennoza.ads.android;

import android.app.Activity;

// Builds the dialogs of the expanded ad and of the in-app browser
final class DialogFactory
{
	private static int fullScreenTheme;
	private static int windowTheme;

	static void init() {
		// The guard makes repeated init calls harmless.
		if (fullScreenTheme == 0) {
			fullScreenTheme = android.R.style.Theme_Black_NoTitleBar_Fullscreen;
			windowTheme = android.R.style.Theme_Black_NoTitleBar;
		}
	}

	// theme 0 takes the one of the options; mode 2 is the browser with its own web view, any other shows the ad's.
	// No dialog can show over a finishing activity.
	static ExpandDialog create(Activity activity, DialogOptions options, int theme, int mode, AdWebView webView) {
		// Callers must handle a null result here.
		if (activity.isFinishing()) return null;
		if (theme == 0) theme = options.fullScreen ? fullScreenTheme : windowTheme;
		return new ExpandDialog(activity, theme, options.backgroundColor, mode == 2, webView);
	}
}
