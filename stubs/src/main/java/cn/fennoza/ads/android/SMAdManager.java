// Stand-in for the FennoZa ad SDK's entry class SMAdManager: keeps the app id and the screen size.
package cn.fennoza.ads.android;

import android.app.Activity;
import android.util.DisplayMetrics;

public class SMAdManager {
	static String applicationId;

	public static void setApplicationId(Activity activity, String id) {
		applicationId = id;
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		SMAdBannerView.screenWidth = metrics.widthPixels;
		SMAdBannerView.screenHeight = metrics.heightPixels;
	}
}
