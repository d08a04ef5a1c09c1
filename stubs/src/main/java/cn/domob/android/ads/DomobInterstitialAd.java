// Stand-in for the cn.domob.android.ads SDK's interstitial: asks the stand-in ad server's inventory
// whether its publisher id fills and shows the ad as a dialog with a coloured panel and a close button.
package cn.domob.android.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.net.URLEncoder;

import stubserver.Inventory;

public class DomobInterstitialAd {
	public static final String INTERSITIAL_SIZE_FULL_SCREEN = "FULL_SCREEN";

	private final String publisherId;
	private final String placementId;
	private final String size;
	private DomobInterstitialAdListener listener;
	private String colour;

	public DomobInterstitialAd(Activity activity, String publisherId, String placementId, String size) {
		this.publisherId = publisherId;
		this.placementId = placementId;
		this.size = size;
	}

	public void setInterstitialAdListener(DomobInterstitialAdListener listener) {
		this.listener = listener;
	}

	/** Asks the inventory on a background thread; the listener hears ready or failed on the main thread. */
	public void loadInterstitialAd() {
		Inventory.ask(new Handler(Looper.getMainLooper()), new Inventory.Request() {
			public String url() throws Exception {
				return "http://vendor.stub.example/inventory?network=domob&key=" + URLEncoder.encode(publisherId, "UTF-8")
						+ "&placement=" + URLEncoder.encode(String.valueOf(placementId), "UTF-8") + "&size=" + size;
			}

			public void answer(int status, String fill) {
				if (listener == null) {
					return;
				}
				if (status != 200) {
					listener.onInterstitialAdFailed(status == -1 ? DomobAdManager.ErrorCode.NETWORK_ERROR : DomobAdManager.ErrorCode.NO_FILL);
				} else {
					colour = fill;
					listener.onInterstitialAdReady();
				}
			}
		});
	}

	/** Shows the ready ad once: a click on the panel is the ad's click, the button closes it. */
	public void showInterstitialAd(Context context) {
		if (colour == null) {
			return;
		}
		View panel = new View(context);
		panel.setBackgroundColor(Color.parseColor(colour));
		panel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onInterstitialAdClicked(DomobInterstitialAd.this);
			}
		});
		// A "WxH" size is a panel of that many dips in the middle of the screen; any other size fills it.
		FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT, Gravity.CENTER);
		String[] dims = size.split("x");
		if (dims.length == 2) {
			float density = context.getResources().getDisplayMetrics().density;
			panelParams.width = (int) (Integer.parseInt(dims[0]) * density);
			panelParams.height = (int) (Integer.parseInt(dims[1]) * density);
		}
		Dialog dialog = Inventory.dialog(context, panel, panelParams);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				listener.onInterstitialAdDismiss();
			}
		});
		colour = null;
		dialog.show();
		listener.onInterstitialAdPresent();
	}
}
