/*
 * Starts the SDK for one activity and drives ad rotation on the main thread. The constructor
 * reports the app synchronously and primes the adapter registry, then fetches config on a
 * background thread. Only a successful fetch publishes the static config and posts the first
 * rotation. Each rotation takes the next ration and passes it to AdInstlAdapter.handle.
 * rotateThreadedPri and rotateThreadedDelayed are the public ways to schedule the next one.
 */
package com.galribex.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.galribex.interstitial.adapters.AdInstlAdapter;
import com.galribex.interstitial.d.AdItem;
import com.galribex.interstitial.e.AdUtils;

/**
 * Entry point for the app: reports the app, fetches its config, registers the adapters and runs
 * the rations by priority. A failed network rotates to the next one at once; when every ration of
 * the round has been tried, the round restarts after ROTATE_DELAY.
 */
public class AdInstlManager {

	public static final long ROTATE_DELAY = 10 * 1000;

	/**
	 * Both statics are replaced by newer managers: reportMgr in each constructor, and the config
	 * on each successful fetch, so the last one wins.
	 */
	public static AdInstlReportManager reportMgr;
	public static AdInstlConfigManager adInstlConfigManager;

	public Activity activityReference;
	public String keyAdView;

	/**
	 * Bound to the main looper, so rotateAd and the adapter work it starts always run on the UI
	 * thread, whichever thread posts.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	private Runnable rotateRunnable = new Runnable() {
		public void run() {
			rotateAd();
		}
	};

	public AdInstlManager(Activity activity, String appKey) {
		activityReference = activity;
		keyAdView = appKey;
		reportMgr = AdInstlReportManager.getInstance();
		reportMgr.setAdInstlManager(this);
		reportMgr.getAppInfo(activity);
		reportMgr.getScreenInfo(activity);
		reportMgr.appReport(keyAdView);
		// Called only for its side effect of loading every adapter before a ration needs one.
		AdInstlAdRegistry.getInstance();
		final AdInstlConfigManager config = new AdInstlConfigManager(activity, appKey);
		new Thread(new Runnable() {
			public void run() {
				if (config.fetchConfig()) {
					// Assigned on the worker thread before the post, so rotateAd, which reads it
					// through the handler, never sees it null.
					adInstlConfigManager = config;
					handler.post(rotateRunnable);
				} else {
					AdUtils.logInfo("No config for " + keyAdView);
				}
			}
		}).start();
	}

	private void rotateAd() {
		// Null means the round is used up: the count is reset and the next round waits
		// ROTATE_DELAY, 10 000 ms, instead of looping at once.
		AdItem ration = adInstlConfigManager.getRollover();
		if (ration == null) {
			adInstlConfigManager.resetRollover();
			rotateThreadedDelayed();
			return;
		}
		AdUtils.logInfo("Rotating to " + ration.name + " (" + ration.type + ")");
		AdInstlAdapter.handle(this, ration);
	}

	public void rotateThreadedPri() {
		// Posting the same Runnable does not cancel a pending delayed post, so both may run.
		handler.post(rotateRunnable);
	}

	public void rotateThreadedDelayed() {
		handler.postDelayed(rotateRunnable, ROTATE_DELAY);
	}

	public void AdDismiss() {
		AdInstlReportManager.getInstance().notifyADDismiss();
	}
}
