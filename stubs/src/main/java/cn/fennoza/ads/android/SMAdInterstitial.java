// Stand-in for the FennoZa ad SDK's entry class SMAdInterstitial: fetches an ad from the stand-in inventory and shows its page in an AdExpandView.
package cn.fennoza.ads.android;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

public class SMAdInterstitial {
	private final Activity activity;
	private final String slot;
	private final int adType;
	private final Handler main = new Handler(Looper.getMainLooper());
	private SMAdInterstitialListener listener;
	private JSONObject ad;
	Dialog dialog;
	AdExpandView view;

	public SMAdInterstitial(Activity activity, String slot, int adType) {
		this.activity = activity;
		this.slot = slot;
		this.adType = adType;
	}

	public void setSMAdInterstitialListener(SMAdInterstitialListener listener) {
		this.listener = listener;
	}

	// Asks the inventory for an ad of the app's slot; the listener hears the outcome on the main thread
	public void requestAd() {
		new Thread() {
			public void run() {
				SMRequestEventCode code = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL("http://vendor.stub.example/fennoza/ad?app="
							+ URLEncoder.encode(String.valueOf(SMAdManager.applicationId), "UTF-8") + "&slot="
							+ URLEncoder.encode(String.valueOf(slot), "UTF-8")).openConnection();
					if (conn.getResponseCode() == 200) {
						InputStream in = conn.getInputStream();
						ad = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
						in.close();
					} else {
						code = SMRequestEventCode.NO_FILL;
					}
				} catch (Exception e) {
					code = SMRequestEventCode.NETWORK_ERROR;
				}
				final SMRequestEventCode failure = code;
				main.post(new Runnable() {
					public void run() {
						if (listener == null) return;
						if (failure == null) listener.onReceiveAd(SMAdInterstitial.this);
						else listener.onFailedToReceiveAd(SMAdInterstitial.this, failure);
					}
				});
			}
		}.start();
	}

	// Shows the ad page full screen in a dialog with a close button
	public void show() {
		if (ad == null || dialog != null) return;
		AdWebView webView = new AdWebView(activity);
		view = new AdExpandView(activity, webView);
		webView.addJavascriptInterface(view, "srmaiNative");
		view.setListener(new ExpandListener() {
			public void onExpand() {
			}

			public void onCloseExpand() {
			}

			public void onClick() {
				if (listener != null) listener.onClickAd();
			}

			public void onAppSuspend() {
			}

			public void onAppResume() {
			}
		});
		view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			public void onViewAttachedToWindow(View v) {
				if (listener != null) listener.onAttachedToScreen(SMAdInterstitial.this);
			}

			public void onViewDetachedFromWindow(View v) {
				if (listener != null) listener.onDetachedFromScreen(SMAdInterstitial.this);
			}
		});
		FrameLayout frame = new FrameLayout(activity);
		frame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		Button close = new Button(activity);
		close.setText("Close");
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		frame.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setContentView(frame);
		dialog.show();
		List trackers = new ArrayList();
		JSONArray list = ad.optJSONArray("trackers");
		for (int i = 0; list != null && i < list.length(); i++) {
			trackers.add(list.optString(i));
		}
		view.loadContent(ad.optString("url"), SMAdBannerView.screenWidth, SMAdBannerView.screenHeight, ad.optString("click"),
				adType, ad.optString("url"), ad.optString("basic", null), trackers, ad.optString("report", null), ad.optInt("target"), ad.optInt("id"));
	}
}
