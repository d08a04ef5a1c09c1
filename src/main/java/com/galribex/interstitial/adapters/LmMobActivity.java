/*
 * Shows a solmeto ad full screen and turns its listener callbacks into reports and manager calls.
 * onCreate takes a weak reference to the manager, reads the ad key, and builds a SolmetoView with
 * a fixed test id in TEST mode or the key otherwise, with itself as listener. A received ad is
 * displayed and counted as an impression. A failure finishes the activity and asks the manager to
 * rotate, dismissal finishes it and calls AdDismiss, and leaving the application counts a click.
 */
package com.galribex.interstitial.adapters;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import cn.solmeto.sdk.SolmetoView;
import cn.solmeto.sdk.LMAdListener;

import com.galribex.interstitial.AdInstlManager;
import com.galribex.interstitial.AdInstlReportManager;
import com.galribex.interstitial.AdInstlTargeting;
import com.galribex.interstitial.e.AdUtils;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

/**
 * Hosts the solmeto ad view full screen and passes its callbacks on to the AdInstlManager.
 */
public class LmMobActivity extends Activity implements LMAdListener {

	private SolmetoView view = null;
	private LinearLayout layout = null;
	String key;

	/**
	 * A weak reference does not keep the manager from being collected, so every use must check
	 * get() for null.
	 */
	private WeakReference adInstlMgr;
	/**
	 * Created by whichever of onAdReceived or onLeaveApplication runs first, then reused for both
	 * reports.
	 */
	private AdInstlReportManager adReportManager;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		adInstlMgr = AdInstlReportManager.getAdInstlManager();

		Bundle extras = getIntent().getExtras();
		// Supplied by the adapter that started this activity; ignored in TEST mode.
		key = extras.getString("key");

		layout = new LinearLayout(this);

		Hashtable<String, String> globalParam =new Hashtable<String, String>();
			globalParam.put("channelID","AdInstl SDK v1.1.7");
			
		if (AdInstlTargeting.getRunMode() == AdInstlTargeting.RunMode.TEST) {
		
			view = new SolmetoView(this, "YOUR_SOLMETO_TEST_AD_ID",globalParam);
		} else {
			view = new SolmetoView(this, key,globalParam);
			
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		view.setLayoutParams(params);
		
		view.setAdListener(this);

		layout.addView(view);
		setContentView(layout);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (view != null) {
			view.destroy();
		}
	}

	@Override
	public void onAdReceived(SolmetoView adView) {
		if (null != view) {
			view.display();
		}
		if (adReportManager == null) {
			adReportManager = new AdInstlReportManager(adInstlMgr);
		}
		adReportManager.reportImpression();
	}

	@Override
	public void onFailedToReceiveAd(SolmetoView adView, int errorCode) {
		AdUtils.logDebug("onFailedToReceiveAd");
		
		// With no manager in TEST mode this returns without finishing the activity.
		if (AdInstlTargeting.getRunMode() == AdInstlTargeting.RunMode.TEST && null == adInstlMgr) {
			return;
		}
	

		final AdInstlManager adMgr = (AdInstlManager) adInstlMgr.get();
		finish();
		// The weakly held manager may have been collected: then no one is left to rotate.
		if (adMgr != null) {
			adMgr.rotateThreadedPri();
		}
	}

	@Override
	public void onPresentScreen(SolmetoView adView) {
	}

	@Override
	public void onDismissScreen(SolmetoView adView) {

		finish();
		final AdInstlManager adMgr = (AdInstlManager) adInstlMgr.get();
		if (adMgr != null) {
			adMgr.AdDismiss();
		}

	}

	@Override
	public void onLeaveApplication(SolmetoView adView) {
		// The ad was clicked and opens its link: the click is reported through the same manager.
		if (adReportManager == null) {
			adReportManager = new AdInstlReportManager(adInstlMgr);
		}
		adReportManager.reportClick();
	}

}
