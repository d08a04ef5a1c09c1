// Stand-in for the com.google.ads SDK's interstitial: asks the stand-in ad server's inventory whether
// its ad unit fills and shows the ad as a full-screen dialog with a coloured panel and a close button.
package com.google.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.net.URLEncoder;

import stubserver.Inventory;

public class InterstitialAd implements Ad {
	private final Activity activity;
	private final String adUnitId;
	private AdListener listener;
	private String colour;

	public InterstitialAd(Activity activity, String adUnitId) {
		this.activity = activity;
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/** Asks the inventory on a background thread; the listener hears the outcome on the main thread. */
	public void loadAd(final AdRequest request) {
		Inventory.ask(new Handler(Looper.getMainLooper()), new Inventory.Request() {
			public String url() throws Exception {
				return "http://vendor.stub.example/inventory?network=admob&key=" + URLEncoder.encode(adUnitId, "UTF-8")
						+ (request.testDevices.isEmpty() ? "" : "&test=1");
			}

			public void answer(int status, String fill) {
				if (listener == null) {
					return;
				}
				if (status != 200) {
					listener.onFailedToReceiveAd(InterstitialAd.this, status == -1 ? AdRequest.ErrorCode.NETWORK_ERROR : AdRequest.ErrorCode.NO_FILL);
				} else {
					colour = fill;
					listener.onReceiveAd(InterstitialAd.this);
				}
			}
		});
	}

	/** Shows the received ad once: a click on the panel leaves for the advertiser, the button closes it. */
	public void show() {
		if (colour == null) {
			return;
		}
		View panel = new View(activity);
		panel.setBackgroundColor(Color.parseColor(colour));
		panel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onLeaveApplication(InterstitialAd.this);
			}
		});
		Dialog dialog = Inventory.dialog(activity, panel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				listener.onDismissScreen(InterstitialAd.this);
			}
		});
		colour = null;
		dialog.show();
		listener.onPresentScreen(this);
	}
}
