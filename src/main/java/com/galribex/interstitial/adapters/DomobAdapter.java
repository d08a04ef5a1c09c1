/*
 * Connects the Domob interstitial SDK to the ad rotation. load registers this adapter under a
 * network id, and handleAd builds a Domob ad sized from the targeting width and starts loading it.
 * The SDK then calls back into this object: ready shows the ad and reports an impression, a click
 * reports a click, failure rotates to another network, and dismissal returns control to the
 * manager.
 */
package com.galribex.interstitial.adapters;

import android.app.Activity;
import android.content.Context;

import cn.domob.android.ads.DomobAdManager;
import cn.domob.android.ads.DomobInterstitialAd;
import cn.domob.android.ads.DomobInterstitialAdListener;

import com.galribex.interstitial.AdInstlAdRegistry;
import com.galribex.interstitial.AdInstlManager;
import com.galribex.interstitial.AdInstlReportManager;
import com.galribex.interstitial.AdInstlTargeting;
import com.galribex.interstitial.d.AdItem;
import com.galribex.interstitial.e.AdUtils;

public class DomobAdapter 
    extends AdInstlAdapter
implements DomobInterstitialAdListener{

	DomobInterstitialAd ad = null;
	AdInstlReportManager adReportManager;

	Context ctx;
	
	/**
	 * Keeps the manager's activity so onInterstitialAdReady can show the ad against it.
	 */
	public void initAdapter(AdInstlManager adInstlMgr, AdItem ration) {
		ctx = adInstlMgr.activityReference;
	}
	
	
	private static int networkType() {
		return 2;
	}

	
	// Registers the adapter only when the Domob SDK is on the classpath.
	public static void load(AdInstlAdRegistry registry) {
		try {
			if(Class.forName("cn.domob.android.ads.DomobInterstitialAd") == null) return;
			// Reached only when Class.forName finds the class; when it is absent the exception
			// path returns without registering.
			registry.registerClass(networkType(), DomobAdapter.class);
		} catch (ClassNotFoundException e) {
			return;
		}
	}

	
	
	public void clear() {

	}

	@Override
	public void onInterstitialAdClicked(DomobInterstitialAd ad) {
		AdUtils.logDebug("Domob onDomobAdClicked");
		if (adInstlMgr == null) return;
		// Created lazily so a click without an earlier ready callback still has a report manager.
		if(adReportManager == null){
		adReportManager = new AdInstlReportManager(adInstlMgr);
		}
		adReportManager.reportClick();
	}

	@Override
	public void onInterstitialAdDismiss() {
		AdUtils.logDebug("Domob Dismiss, Enter next ad");
		AdInstlManager manager = (AdInstlManager) adInstlMgr.get();
		if (manager == null) return;
		manager.AdDismiss();
	}
	

	@Override
	public void onInterstitialAdFailed(DomobAdManager.ErrorCode code) {
		AdUtils.logDebug("DomobInterstitialAd onInterstitialAdFailed");
		if(AdInstlTargeting.getRunMode() == AdInstlTargeting.RunMode.TEST && adInstlMgr == null) return;
		AdInstlManager manager = (AdInstlManager) adInstlMgr.get();
		if (manager == null) return;
		// A failed load moves the rotation on to the next network instead of leaving the slot
		// empty.
		manager.rotateThreadedPri();
		
	}

	@Override
	public void onInterstitialAdLeaveApplication() {
		AdUtils.logDebug("DomobInterstitialAd onDomobLeaveApplication");
		
	}

	@Override
	public void onInterstitialAdPresent() {
		AdUtils.logDebug("AdPresent is domob");
	}

	@Override
	public void onInterstitialAdReady() {
		AdUtils.logDebug("Domob insert , AdReady");
		// Shown as soon as it is ready, before the impression is reported.
		ad.showInterstitialAd(ctx);
		if (adInstlMgr == null) return;
		// Replaces any earlier report manager, so a later click reports through this one.
		adReportManager = new AdInstlReportManager(adInstlMgr);
		adReportManager.reportImpression();
	}

	@Override
	public void onLandingPageClose() {
		AdUtils.logDebug("Domob onLandingPageClose");
	}

	@Override
	public void onLandingPageOpen() {
		
	}

	public void handleAd() {
		AdUtils.logDebug("Into DomobInterstitialAd");
		if (adInstlMgr == null) return;
		Activity activity = ((AdInstlManager) adInstlMgr.get()).activityReference;
		if (activity == null)
			return;
		// Width 300 picks 300x250, 600 picks 600x500, and any other width, such as 480, falls to
		// full screen.
		switch (AdInstlTargeting.getAdWidth()) {
		case 300:
			ad = new DomobInterstitialAd(activity, ration.key, ration.key2, "300x250");
			break;
		case 600:
			ad = new DomobInterstitialAd(activity, ration.key, ration.key2, "600x500");
			break;
		default:
			ad = new DomobInterstitialAd(activity, ration.key, ration.key2, DomobInterstitialAd.INTERSITIAL_SIZE_FULL_SCREEN);
		}
		if (ad == null)
			return;
		// The listener must be set before loading so the ready and failed callbacks reach this
		// adapter.
		ad.setInterstitialAdListener(this);
		ad.loadInterstitialAd();
	}
	
}
