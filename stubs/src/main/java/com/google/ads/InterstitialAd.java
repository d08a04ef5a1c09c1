// Stand-in for the com.google.ads SDK's interstitial: asks the stand-in ad server's inventory whether
// its ad unit fills and shows the ad as a full-screen dialog with a coloured panel and a close button.
package com.google.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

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
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				AdRequest.ErrorCode error = null;
				String fill = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL("http://vendor.stub.example/inventory?network=admob&key="
							+ URLEncoder.encode(adUnitId, "UTF-8") + (request.testDevices.isEmpty() ? "" : "&test=1")).openConnection();
					if (conn.getResponseCode() == 200) {
						fill = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8")).readLine();
					} else {
						error = AdRequest.ErrorCode.NO_FILL;
					}
					conn.disconnect();
				} catch (Exception e) {
					error = AdRequest.ErrorCode.NETWORK_ERROR;
				}
				final AdRequest.ErrorCode code = error;
				final String received = fill;
				main.post(new Runnable() {
					public void run() {
						if (listener == null) {
							return;
						}
						if (code != null) {
							listener.onFailedToReceiveAd(InterstitialAd.this, code);
						} else {
							colour = received;
							listener.onReceiveAd(InterstitialAd.this);
						}
					}
				});
			}
		}).start();
	}

	/** Shows the received ad once: a click on the panel leaves for the advertiser, the button closes it. */
	public void show() {
		if (colour == null) {
			return;
		}
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		FrameLayout frame = new FrameLayout(activity);
		View panel = new View(activity);
		panel.setBackgroundColor(Color.parseColor(colour));
		panel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onLeaveApplication(InterstitialAd.this);
			}
		});
		frame.addView(panel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		Button close = new Button(activity);
		close.setText("Close");
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		frame.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		dialog.setContentView(frame);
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
