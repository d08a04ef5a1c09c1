/*
 * Plugs the AdMob interstitial SDK into the ad rotation. load registers the class under network
 * type 10 when the SDK is present. initAdapter builds the InterstitialAd from the manager's
 * activity and the ration's key, so it must run before handleAd, which makes this object the
 * listener and loads a request. The SDK callbacks then shows a loaded ad and report it, pass
 * failures and dismissals to the manager, and report clicks.
 */
package com.galribex.interstitial.adapters;

import android.app.Activity;
import android.content.Context;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;
import com.galribex.interstitial.AdInstlAdRegistry;
import com.galribex.interstitial.AdInstlManager;
import com.galribex.interstitial.AdInstlReportManager;
import com.galribex.interstitial.AdInstlTargeting;
import com.galribex.interstitial.d.AdItem;

public class AdMobAdapter extends AdInstlAdapter implements AdListener {
	private Context context;
	private InterstitialAd interstitial;
	private AdInstlReportManager adReportManager;
	
	/**
	 * Key under which load registers this class in the registry.
	 */
	private static int networkType(){
		return 10;
	}

	// Registers this adapter only when the AdMob SDK is on the classpath.
	public static void load(AdInstlAdRegistry registry) {
		try {
			if (Class.forName("com.google.ads.AdListener") == null) {
				return;
			}
		} catch (ClassNotFoundException e) {
			// A missing SDK surfaces here as ClassNotFoundException, so nothing is registered.
			return;
		}
		
	    registry.registerClass(networkType(), AdMobAdapter.class);
	}
	
	@Override
	public void initAdapter(AdInstlManager adInstlMgr, AdItem ration) {
	    context = adInstlMgr.activityReference;
	    interstitial = new InterstitialAd((Activity)context, ration.key);
	}
	
	@Override
	public void handleAd() {
	    AdRequest request = new AdRequest();
		// In TEST run mode the emulator is marked as a test device for this request.
		if (AdInstlTargeting.getRunMode() == AdInstlTargeting.RunMode.TEST) {
	        request.addTestDevice(AdRequest.TEST_EMULATOR);
	    }
	    // The listener is set before loadAd so the SDK's result reaches the callbacks below.
	    interstitial.setAdListener(this);
        interstitial.loadAd(request);
	}	

	@Override
	public void onDismissScreen(Ad ad) {
		AdInstlManager adInstlManager = (AdInstlManager) adInstlMgr.get();
		if (adInstlManager == null) {
			return;
		}
		adInstlManager.AdDismiss();
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode code) {
		if (adInstlMgr == null) {
			return;
		}
		
		AdInstlManager adInstlManager = (AdInstlManager) adInstlMgr.get();
		if (adInstlManager == null) {
			return;
		}
		// On failure the manager is asked, through rotateThreadedPri, to move on in the rotation.
		adInstlManager.rotateThreadedPri();
	}

	@Override
	public void onLeaveApplication(Ad ad) {
		// The ad was clicked: the click is reported like an impression, through the same manager.
		if (adReportManager == null) {
			adReportManager = new AdInstlReportManager(adInstlMgr);
		}
		adReportManager.reportClick();
	}

	@Override
	public void onPresentScreen(Ad ad) {
		
	}

	@Override
	public void onReceiveAd(Ad ad) {
		// The ad is shown as soon as it arrives, even when the manager reference is null and no
		// impression is reported.
		interstitial.show();
		if (adInstlMgr == null) {
			return;
		}
		
		// Created lazily and shared with onLeaveApplication, so impressions and clicks go through
		// one report manager.
		if (adReportManager == null) {
			adReportManager = new AdInstlReportManager(adInstlMgr);
		}
		adReportManager.reportImpression();
	}

	@Override
	public void clear() {
		
	}

}
