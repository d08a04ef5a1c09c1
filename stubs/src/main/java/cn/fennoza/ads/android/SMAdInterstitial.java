// Stand-in for the FennoZa ad SDK's entry class SMAdInterstitial: fetches an ad from the stand-in inventory and shows its page in an AdExpandView.
package cn.fennoza.ads.android;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.Inventory;

public class SMAdInterstitial {
	private final Activity activity;
	private final String slot;
	private final int adType;
	private final Handler main = new Handler(Looper.getMainLooper());
	private SMAdInterstitialListener listener;
	private JSONObject ad;
	Dialog dialog;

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
		Inventory.ask(main, new Inventory.Request() {
			public String url() throws Exception {
				return "http://vendor.stub.example/fennoza/ad?app=" + URLEncoder.encode(String.valueOf(SMAdManager.applicationId), "UTF-8")
						+ "&slot=" + URLEncoder.encode(String.valueOf(slot), "UTF-8");
			}

			public void answer(int status, String body) {
				SMRequestEventCode failure = null;
				if (status == 200) {
					try {
						ad = new JSONObject(body);
					} catch (Exception e) {
						failure = SMRequestEventCode.NETWORK_ERROR;
					}
				} else {
					failure = status == -1 ? SMRequestEventCode.NETWORK_ERROR : SMRequestEventCode.NO_FILL;
				}
				if (listener == null) return;
				if (failure == null) listener.onReceiveAd(SMAdInterstitial.this);
				else listener.onFailedToReceiveAd(SMAdInterstitial.this, failure);
			}
		});
	}

	// Shows the ad page full screen in a dialog with a close button
	public void show() {
		if (ad == null || dialog != null) return;
		AdWebView webView = new AdWebView(activity);
		AdExpandView view = new AdExpandView(activity, webView);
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
		dialog = Inventory.dialog(activity, view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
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
