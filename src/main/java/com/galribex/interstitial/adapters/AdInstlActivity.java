/*
 * Activity that shows a full-screen ad through the AdDisplayer library and reports its lifecycle
 * back to the manager. onCreate reads the key extra and initialises the displayer, with the test
 * flag taken from the run mode. It then sets the desired form and type, requests the ad and
 * fetches the manager's weak reference from AdInstlReportManager. From there the displayer drives
 * the flow. onReceiveAd preloads, onLoadAdComplete lays the ad out and reports an impression, and
 * onFailedToReceiveAd and onAdDismiss finish the activity. A press followed by a release counts as
 * a click.
 */
package com.galribex.interstitial.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.adwo.adsdk.AdDisplayer;
import com.adwo.adsdk.ErrorCode;
import com.adwo.adsdk.FullScreenAdListener;
import com.galribex.interstitial.AdInstlManager;
import com.galribex.interstitial.AdInstlReportManager;
import com.galribex.interstitial.AdInstlTargeting;
import com.galribex.interstitial.e.AdUtils;

import java.lang.ref.WeakReference;

public class AdInstlActivity extends Activity implements FullScreenAdListener {
	private WeakReference adInstlMgr;
	private AdInstlReportManager adReportManager;
	String key;
	private AdDisplayer displayer;
	private LinearLayout linearLayout;
	LinearLayout.LayoutParams params;
	private boolean isClick_Down = false;// 用来判断广告是否可以上报点击效果

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before any content is added to the window.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		key = bundle.getString("key");

		params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		displayer = AdDisplayer.getInstance(this);

		// 初始化参数
		if (AdInstlTargeting.getRunMode() == AdInstlTargeting.RunMode.TEST) {
			displayer.initParems(key, true, this);
		} else {
			displayer.initParems(key, false, this);
		}
		/* |--------------广告类型--------------| */
		// 广告形式
		displayer.setDesireAdForm((byte) 0);
		displayer.setDesireAdType((byte) 2);

		displayer.requestFullScreenAd();

		// May be null, so the failure paths check it before use.
		adInstlMgr = AdInstlReportManager.getAdInstlManager();

	}

	public void onAdDismiss() {
		finish();
		AdUtils.logDebug("onAdDismiss");
		AdInstlReportManager adInstlReportManager = AdInstlReportManager
				.getInstance();
		adInstlReportManager.notifyADDismiss();
	}

	public void onFailedToReceiveAd(ErrorCode errorCode) {
		finish();
		// Code 36 is only logged; every failure, whatever its code, still finishes the activity
		// and rotates when a manager is reachable.
		if (errorCode.getErrorCode() == 36) {

			AdUtils.logDebug("onFailedToReceiveAd, errorCode=" + errorCode);

		}
		if (adInstlMgr == null) {
			return;
		}
		AdInstlManager manager = (AdInstlManager) adInstlMgr.get();
		if (manager == null) {
			return;
		}
		manager.rotateThreadedPri();
	}

	public void onLoadAdComplete() {

		LinearLayout adLayout = new LinearLayout(getApplicationContext());
		try {

			// The displayer fills adLayout before it is wrapped; any NullPointerException
			// from here on resets the rollover count and rotates after a delay.
			displayer.displayFullScreenAd(adLayout);

			linearLayout = new LinearLayout(getApplicationContext());
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			linearLayout.addView(adLayout);
			addContentView(linearLayout, params);
			// Created only after the ad is on screen; onTouchEvent builds one lazily if a touch
			// comes first.
			adReportManager = new AdInstlReportManager(adInstlMgr);

			adReportManager.reportImpression();

		} catch (NullPointerException e) {
			AdUtils.logInfo("Adwo NO Sourcefile");
			if (adInstlMgr == null) {
				AdUtils.logInfo("adInstlMgr is null");
				return;
			}
			// 清理无效的计数
			AdInstlManager.adInstlConfigManager.resetRollover();
			AdInstlManager manager = (AdInstlManager) adInstlMgr.get();
			if (manager == null) {
				return;
			}
			// Unlike onFailedToReceiveAd, which rotates at once, a display failure rotates with a
			// delay.
			manager.rotateThreadedDelayed();
		}

		AdUtils.logDebug("onLoadAdComplete");
	}

	public void onReceiveAd() {
		displayer.preLoadFullScreenAd();
	}

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The flag is never cleared, so after the first press every later ACTION_UP reports
			// another click.
			isClick_Down = true;
			break;
		case MotionEvent.ACTION_UP:
			if (isClick_Down) {
				if (adReportManager == null) {
					adReportManager = new AdInstlReportManager(adInstlMgr);
				}
				adReportManager.reportClick();

			}
			break;
		default:
			AdUtils.logDebug("You no click ad");
			break;
		}
		// Touches still reach Activity's default handling after any click report.
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDestroy() {

		if (displayer != null) {
			displayer.dismissDisplayer();
		}
		super.onDestroy();
	}

}
