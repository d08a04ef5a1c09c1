/*
 * Adapter registered under network type 997 that requests an interstitial through InstlAdView and
 * passes the loaded ad to KyAdBaseActivity. load registers the class with the registry only when
 * AdViewBase can be loaded. initAdapter saves the manager's activity, and handleAd builds the view
 * in the static adFillView with this adapter as its listener. onReceivedAd reports an impression
 * and starts the activity with the image bytes, report URL, ration type and link. onConnectFailed
 * hands control back to the manager through rotateThreadedPri.
 */
package com.galribex.interstitial.adapters;

import android.app.Activity;
import android.content.Intent;

import com.galribex.interstitial.AdInstlAdRegistry;
import com.galribex.interstitial.AdInstlManager;
import com.galribex.interstitial.AdInstlTargeting;
import com.galribex.interstitial.ad.AdViewBase;
import com.galribex.interstitial.ad.AdViewListener;
import com.galribex.interstitial.ad.InstlAdView;
import com.galribex.interstitial.d.AdItem;
import com.galribex.interstitial.e.AdUtils;

import java.util.HashMap;

/**
 * AdFill SDK
 *
 */
public class AdFillAdapter extends AdInstlAdapter implements
		AdViewListener {

	public static final int NOTIFYRECEIVEADOK = 0;
	public static final int NOTIFYRECEIVEADERROR = 1;
	public static final int NOTIFYREFRESHGIF = 2;
	public static HashMap reportMaps = null;
	public static InstlAdView adFillView = null;
	private Activity activity = null;
	public static AdViewListener onAdListener = null;

	private static int networkType() {
		return 997;
	}

	public static void load(AdInstlAdRegistry registry) {

		try {
			// If AdViewBase can't be loaded, forName throws ClassNotFoundException and the empty
			// catch skips registration without any log.
			if (null == Class.forName("com.galribex.interstitial.ad.AdViewBase")) {
				return;
			}
			registry.registerClass(networkType(), AdFillAdapter.class);
		} catch (ClassNotFoundException e) {

		}

	}

	@Override
	public void initAdapter(AdInstlManager adInstlMgr, AdItem ration) {
		// The activity saved here is the one onReceivedAd launches from, so initAdapter must run
		// before any ad arrives.
		activity = adInstlMgr.activityReference;
	}

	@Override
	public void handleAd() {
		AdUtils.logInfo("Into AdFill");
		AdInstlManager manager = (AdInstlManager) adInstlMgr.get();
		if (null == manager) {
			return;
		}
		adFillView = new InstlAdView(manager, ration.type, AdInstlTargeting
				.getRunMode() == AdInstlTargeting.RunMode.TEST);
		adFillView.setOnAdListener(this);
	}

	@Override
	public void clear() {

	}

	@Override
	public void onReceivedAd(AdViewBase adView) {

		AdUtils.logInfo("onReceivedAd");
		// Detaches this adapter from the view in the static field before that field is replaced by
		// the view that delivered the ad.
		adFillView.setOnAdListener(null);
		adFillView.reportImpression();

		adFillView = (InstlAdView) adView;
		Intent intent = new Intent(activity, KyAdBaseActivity.class);
		intent.putExtra("buffer",
				adFillView.adImageBytes);
		// The third argument is empty here, whereas the BID adapter passes the monitor-complete
		// URL.
		intent.putExtra("content", adFillView.buildReportUrl(
				adFillView.adInfo, adFillView.adRequest, ""));
		intent.putExtra("rationType", ration.type);
		intent.putExtra("adLink", adFillView.adInfo.getAdLink());
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
	}

	@Override
	public void onConnectFailed(AdViewBase adView, String error) {

		AdUtils.logInfo("onConnectFailed:" + error);
		AdUtils.logDebug("onFailedToReceiveAd");

		if (AdInstlTargeting.getRunMode() == AdInstlTargeting.RunMode.TEST
				&& adInstlMgr == null) {
			return;
		}
		AdInstlManager manager = (AdInstlManager) adInstlMgr.get();
		manager.rotateThreadedPri();
	}

	public void onAdClicked(AdViewBase arg0, int arg1) {
		AdUtils.logInfo("onAdClicked");

	}

}
