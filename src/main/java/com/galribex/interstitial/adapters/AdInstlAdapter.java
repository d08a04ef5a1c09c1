/*
 * Base class for network adapters, plus the static entry point that picks an adapter for each ad
 * item. handle looks up the class registered for the item's type and instantiates it through its
 * no-arg constructor. It then injects the manager and item through setParamters, calls initAdapter
 * and finally handleAd. If no adapter results, it resets the rollover count and asks the manager
 * for a delayed rotation. The last adapter handled is kept in a static field that onClickAd and
 * recyle use. Subclasses may also run a 20-second timer that calls requestTimeOut.
 */
package com.galribex.interstitial.adapters;

import android.util.Log;

import com.galribex.interstitial.AdInstlAdRegistry;
import com.galribex.interstitial.AdInstlManager;
import com.galribex.interstitial.AdInstlTargeting;
import com.galribex.interstitial.d.AdItem;
import com.galribex.interstitial.e.AdUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Timer;
import java.util.TimerTask;

public abstract class AdInstlAdapter {

	/**
	 * Overwritten by every handle call, with null when no adapter could be made, so onClickAd and
	 * recyle act only on the latest.
	 */
	static AdInstlAdapter adapter;

	protected AdItem ration;
	/**
	 * Held weakly, so get() can return null once the manager is gone.
	 */
	protected WeakReference adInstlMgr;

	private Timer reqTimeListenerTimer;

	/**
	 * getNetworkAdapter needs this public no-arg constructor; without it NoSuchMethodException is
	 * logged and no adapter is created.
	 */
	public AdInstlAdapter() {
	}

	public AdInstlAdapter(AdInstlManager adInstlMgr, AdItem ration) {
		this.setParamters(adInstlMgr, ration);
	}

	public void setParamters(AdInstlManager adInstlMgr, AdItem ration) {
		this.adInstlMgr = new WeakReference(adInstlMgr);
		this.ration = ration;
	}

	private static AdInstlAdapter getAdapter(AdInstlManager manager, AdItem ration) {
		Class<? extends AdInstlAdapter> c = AdInstlAdRegistry.getInstance().adapterClassForAdType(
				ration.type);
		if (c != null) {
			return getNetworkAdapter(c, manager, ration);
		} else {
			return unknownAdNetwork(manager, ration);
		}
	}

	private static AdInstlAdapter getNetworkAdapter(Class<? extends AdInstlAdapter> c, AdInstlManager adInstlMgr,
			AdItem ration) {

		// Get an Adapter for the specified network
		AdInstlAdapter adapter = null;
		try {
			Constructor<? extends AdInstlAdapter> con = c.getConstructor();
			adapter = con.newInstance();
			// The fields are set before initAdapter runs, so that initAdapter and handleAd can
			// read ration and the manager.
			adapter.setParamters(adInstlMgr, ration);
			adapter.initAdapter(adInstlMgr, ration);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}

		return adapter; // Will be null if the adapter could not be created
	}

	private static AdInstlAdapter unknownAdNetwork(AdInstlManager adInstlMgr,
			AdItem ration) {
		Log.e("AdInstl SDK v1.1.7", "Unsupported ration type: " + ration.type);
		return null;
	}

	public static void handle(AdInstlManager adInstlMgr, AdItem ration) {

		adapter = getAdapter(adInstlMgr, ration);

		if (adapter != null) {
			if (AdInstlTargeting.getRunMode() == AdInstlTargeting.RunMode.TEST) {
				AdUtils.logDebug("Valid adapter, calling handle()");
			}
			adapter.handleAd();
		} else {
			AdInstlManager.adInstlConfigManager.resetRollover();
			adInstlMgr.rotateThreadedDelayed();
		}
	}

	public static void onClickAd() {
		try {
			if (adapter != null) {
				adapter.click();
			} else {
				// With no adapter, this Exception is caught below and rethrown unchecked, so
				// callers see it without a throws clause.
				throw new Exception("On Click failed");
			}
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	public abstract void initAdapter(AdInstlManager adInstlMgr, AdItem ration);

	public abstract void handleAd();

	public abstract void clear();

	public void click() {

	}

	public void startTimer() {
		if (reqTimeListenerTimer != null) {
			reqTimeListenerTimer.cancel();
			reqTimeListenerTimer = null;
		}
		// Any earlier timer is cancelled first, so at most one timeout is pending. requestTimeOut
		// then runs on the Timer's own background thread after 20 seconds.
		reqTimeListenerTimer = new Timer();
		//最好设置成变量
		reqTimeListenerTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				requestTimeOut();
			}
		}, 20 * 1000);

	}

	public void shoutdownTimer() {
		if (reqTimeListenerTimer != null) {
			reqTimeListenerTimer.cancel();
			reqTimeListenerTimer = null;
		}

	}
	public void requestTimeOut(){

	}

	public static void recyle() {
		if (adapter != null) {
			adapter.clear();
		}
	}

	// Rethrows any throwable, checked ones included, without wrapping it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is erased, so the cast checks nothing at run time and the original throwable
		// propagates. The return type only lets callers write throw sneakyThrow(e); no value ever
		// comes back.
		throw (T) thrown;
	}
}
