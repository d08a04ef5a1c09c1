/*
 * Bridges the FennoZa interstitial SDK into the interstitial rotation: load registers the class
 * under a fixed network type, initAdapter takes the manager's activity, and handleAd configures
 * the SDK, requests an ad and routes its callbacks. Received ads are shown and reported as
 * impressions, clicks are reported, failures make the manager rotate to another network, and
 * removal from the screen tells the manager the ad was dismissed. The report manager is created on
 * the first callback that needs it and then reused.
 */
package com.galribex.interstitial.adapters;

import android.app.Activity;

import cn.fennoza.ads.android.SMAdInterstitial;
import cn.fennoza.ads.android.SMAdInterstitialListener;
import cn.fennoza.ads.android.SMAdManager;
import cn.fennoza.ads.android.SMRequestEventCode;

import com.galribex.interstitial.AdInstlAdRegistry;
import com.galribex.interstitial.AdInstlManager;
import com.galribex.interstitial.AdInstlReportManager;
import com.galribex.interstitial.d.AdItem;
import com.galribex.interstitial.e.AdUtils;

public class FennoZaAdapter extends AdInstlAdapter{

	/**
	 * Set by initAdapter; handleAd passes it to both SDK calls, so initAdapter must run first.
	 */
	private Activity activity;
	AdInstlReportManager adReportManager;
	
	/**
	 * Key under which load registers this class with the registry.
	 */
	private static int networkType() {
		return 9;
	}
	
	// Registers this adapter only when the FennoZa SDK is on the classpath.
	public static void load(AdInstlAdRegistry registry) {
		try {
			if(Class.forName("cn.fennoza.ads.android.SMAdInterstitialListener") == null) {
				return;
			}
			registry.registerClass(networkType(), FennoZaAdapter.class);
		} catch (ClassNotFoundException e) {
			// When the SDK is absent, the class is never registered, so this network type stays
			// unavailable.
			return;
		}
	}
	
	@Override
	public void handleAd() {
		// The application id comes from ration.key and the interstitial slot from ration.key2.
		SMAdManager.setApplicationId(activity, ration.key);
      	final SMAdInterstitial smAdInterstitial = new SMAdInterstitial(activity, ration.key2, 1);
      	AdUtils.writeLog("adview_adrequest_log", "Adinstal adRequest");
      	smAdInterstitial.requestAd();
      	
      	smAdInterstitial.setSMAdInterstitialListener(new SMAdInterstitialListener() {
			
			public void onReceiveAd(SMAdInterstitial sMAdInterstitial) {
				sMAdInterstitial.show();
		        // Without a manager, the ad is still shown but no impression is reported.
		        if(adInstlMgr == null) 
		        	return ;
		        if(adReportManager ==null)
		        	adReportManager= new AdInstlReportManager(adInstlMgr);
		        adReportManager.reportImpression();
		        AdUtils.writeLog("adview_adreceived_log", "AdInstal adonReceived");
			}
			
			public void onLeaveApplication(SMAdInterstitial sMAdInterstitial) {
				AdUtils.logDebug("smAdInterstitial ydzdLeaveApplication");
			}
			
			public void onFailedToReceiveAd(SMAdInterstitial sMAdInterstitial,SMRequestEventCode eventCode) {
				AdUtils.logDebug("smAdInterstitial onFailedToReceiveAd+"+eventCode);
				AdInstlManager manager = (AdInstlManager) adInstlMgr.get();
				if(manager != null)
					manager.rotateThreadedPri();
				AdUtils.writeLog("adview_adfailed_log", "AdInstl adonFailedToReceive");
			}
			
			public void onDetachedFromScreen(SMAdInterstitial sMAdInterstitial) {
				AdInstlManager manager = (AdInstlManager) adInstlMgr.get();
				if(manager != null)
					manager.AdDismiss();
			}
			
			public void onClickAd() {
		        if(adReportManager == null)
		        	adReportManager= new AdInstlReportManager(adInstlMgr);
		         adReportManager.reportClick();
		         AdUtils.writeLog("adview_adclick_log", "Adinstal adClick");
			}
			
			public void onAttachedToScreen(SMAdInterstitial sMAdInterstitial) {
				AdUtils.writeLog("adview_adattached_log", "Adinstal adAttached");
			}
		});
	}

	@Override
	public void initAdapter(AdInstlManager adInstlMgr, AdItem ration) {
		this.activity = adInstlMgr.activityReference;
	}

	@Override
	public void clear() {
	}
}
