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
import android.widget.Button;
import android.widget.FrameLayout;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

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
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				DomobAdManager.ErrorCode error = null;
				String fill = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL("http://vendor.stub.example/inventory?network=domob&key="
							+ URLEncoder.encode(publisherId, "UTF-8") + "&placement=" + URLEncoder.encode(String.valueOf(placementId), "UTF-8")
							+ "&size=" + size).openConnection();
					if (conn.getResponseCode() == 200) {
						fill = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8")).readLine();
					} else {
						error = DomobAdManager.ErrorCode.NO_FILL;
					}
					conn.disconnect();
				} catch (Exception e) {
					error = DomobAdManager.ErrorCode.NETWORK_ERROR;
				}
				final DomobAdManager.ErrorCode code = error;
				final String received = fill;
				main.post(new Runnable() {
					public void run() {
						if (listener == null) {
							return;
						}
						if (code != null) {
							listener.onInterstitialAdFailed(code);
						} else {
							colour = received;
							listener.onInterstitialAdReady();
						}
					}
				});
			}
		}).start();
	}

	/** Shows the ready ad once: a click on the panel is the ad's click, the button closes it. */
	public void showInterstitialAd(Context context) {
		if (colour == null) {
			return;
		}
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		FrameLayout frame = new FrameLayout(context);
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
		frame.addView(panel, panelParams);
		Button close = new Button(context);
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
				listener.onInterstitialAdDismiss();
			}
		});
		colour = null;
		dialog.show();
		listener.onInterstitialAdPresent();
	}
}
