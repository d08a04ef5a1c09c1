/*
 * Classifies the active network and, once started, reports every connectivity broadcast to the ad
 * as a fireChangeEvent; the receiver field both guards against double registration and is what
 * stop unregisters.
 */
package cn.solmeto.sdk.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.solmeto.sdk.IMWebView;

/**
 * The network the device is on ("offline", "wifi" or "cell"), and its changes ("networkChange").
 */
public class LMNetworkController extends LMController {
	private BroadcastReceiver receiver;

	public LMNetworkController(IMWebView webView, Context context) {
		super(webView, context);
	}

	public String getNetwork() {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "offline";
		}
		// Any connected type other than Wi-Fi, such as Ethernet or Bluetooth, is reported as
		// "cell".
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "cell";
	}

	public void startNetworkListener() {
		if (receiver != null) {
			return;
		}
		receiver = new BroadcastReceiver() {
			public void onReceive(Context c, Intent intent) {
				// Reads the state afresh through getNetwork rather than from the intent's extras.
				webView.injectJavaScript("window.immobview.fireChangeEvent({ network: '" + getNetwork() + "' });");
			}
		};
		context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public void stopNetworkListener() {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			// Cleared so a later start can register again.
			receiver = null;
		}
	}

	public void stopAllListeners() {
		stopNetworkListener();
	}
}
