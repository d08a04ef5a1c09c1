/*
 * Adapter registered under network type 998 that follows the same request flow as AdFillAdapter,
 * with its own static view. On a received ad it reports an impression and launches
 * KyAdBaseActivity with more extras. These are the image bytes, a report URL built with the
 * monitor-complete URL, the response's ad type and source, that monitor URL, the link, the click
 * action and the ration type. The activity starts with the single-top and brought-to-front flags.
 */
package com.galribex.interstitial.adapters;

import android.app.Activity;
import android.content.Context;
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

public class AdViewBIDAdapter extends AdInstlAdapter implements
		AdViewListener {

	public static final int NOTIFYRECEIVEADOK = 0;
	public static final int NOTIFYRECEIVEADERROR = 1;
	public static final int NOTIFYREFRESHGIF = 2;
	public static HashMap reportMaps = null;
	public static InstlAdView adFillView = null;
	private Context context = null;
	public static AdViewListener onAdListener = null;

	private static int networkType() {
		return 998;
	}

	public static void load(AdInstlAdRegistry registry) {

		try {
			if (null == Class.forName("com.galribex.interstitial.ad.AdViewBase")) {
				return;
			}
			registry.registerClass(networkType(), AdViewBIDAdapter.class);
		} catch (ClassNotFoundException e) {

		}

	}

	@Override
	public void initAdapter(AdInstlManager adInstlMgr, AdItem ration) {
		// Stored as a Context but cast to Activity when launching, so it has to be the manager's
		// activity assigned here.
		context = adInstlMgr.activityReference;
	}

	@Override
	public void handleAd() {
		AdUtils.logInfo("Into AdBid");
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
		// The listener is removed from the old static view before the field takes the view that
		// delivered the ad.
		adFillView.setOnAdListener(null);
		adFillView.reportImpression();

		adFillView = (InstlAdView) adView;
		Intent intent = new Intent((Activity) context, KyAdBaseActivity.class);
		intent.putExtra("buffer",
				adFillView.adImageBytes);
		// Unlike the AdFill adapter, the report URL is built with the monitor-complete URL, which
		// is also sent on its own as mon_c.
		intent.putExtra(
				"content",
				adFillView.buildReportUrl(adFillView.adInfo,
						adFillView.adRequest, adFillView.adInfo.getMonitorCompleteUrl()));
		intent.putExtra("agt", adFillView.adResponse.getAdType());
		intent.putExtra("mon_c", adFillView.adInfo.getMonitorCompleteUrl());
		intent.putExtra("adLink",
				adFillView.adInfo.getAdLink());
		intent.putExtra("act",
				adFillView.adInfo.getClickAction());
		intent.putExtra("source", adFillView.adResponse.getSource());
		intent.putExtra("rationType", ration.type);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		((Activity) context).startActivity(intent);
	}

	@Override
	public void onConnectFailed(AdViewBase adView, String error) {

		AdUtils.logInfo("onConnectFailed:" + error);
		AdUtils.logDebug("onFailedToReceiveAd");

		// The early return needs both test mode and a missing reference; otherwise the reference
		// is read and the manager's rotateThreadedPri runs.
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
