// Stand-in for the FennoZa ad SDK's entry class SMAdBannerView: only the screen size and transition mode it keeps.
package cn.fennoza.ads.android;

public class SMAdBannerView {
	// Set by SMAdManager.setApplicationId from the display
	public static int screenWidth;
	public static int screenHeight;
	// 0 switches to new content at once; AnimationHelper knows 1 (fade) and 2 (slide)
	static int transitionMode = 0;

	public static int getTransitionMode() {
		return transitionMode;
	}
}
