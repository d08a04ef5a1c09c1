// Stand-in for the com.adwo.adsdk SDK's full-screen displayer: asks the stand-in ad server's inventory
// whether its pid fills, and fills the host's layout with a coloured panel and a close button.
package com.adwo.adsdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.net.URLEncoder;

import stubserver.Inventory;

public class AdDisplayer {
	private static AdDisplayer instance;

	private final Activity activity;
	private final Handler main = new Handler(Looper.getMainLooper());
	private String pid;
	private boolean testMode;
	private FullScreenAdListener listener;
	private byte adForm;
	private byte adType;
	private String colour;
	private ViewGroup shown;

	private AdDisplayer(Activity activity) {
		this.activity = activity;
	}

	/** One displayer per activity: a new activity gets a new one. */
	public static AdDisplayer getInstance(Activity activity) {
		if (instance == null || instance.activity != activity) {
			instance = new AdDisplayer(activity);
		}
		return instance;
	}

	public void initParems(String pid, boolean testMode, FullScreenAdListener listener) {
		this.pid = pid;
		this.testMode = testMode;
		this.listener = listener;
	}

	public void setDesireAdForm(byte form) {
		adForm = form;
	}

	public void setDesireAdType(byte type) {
		adType = type;
	}

	/** Asks the inventory on a background thread; the listener hears received or failed on the main thread. */
	public void requestFullScreenAd() {
		Inventory.ask(main, new Inventory.Request() {
			public String url() throws Exception {
				return "http://vendor.stub.example/inventory?network=adwo&key=" + URLEncoder.encode(pid, "UTF-8")
						+ "&form=" + adForm + "&type=" + adType + (testMode ? "&test=1" : "");
			}

			public void answer(int status, String fill) {
				if (listener == null) {
					return;
				}
				if (fill == null) {
					listener.onFailedToReceiveAd(new ErrorCode(status));
				} else {
					colour = fill;
					listener.onReceiveAd();
				}
			}
		});
	}

	/** Readies the received creative; the listener hears onLoadAdComplete on a later main-thread turn. */
	public void preLoadFullScreenAd() {
		main.post(new Runnable() {
			public void run() {
				if (listener != null && colour != null) {
					listener.onLoadAdComplete();
				}
			}
		});
	}

	/**
	 * Fills the layout with the loaded ad: the panel takes no touches (they reach the activity), the
	 * button dismisses it. Without a loaded ad, parsing its missing colour throws NullPointerException.
	 */
	public void displayFullScreenAd(ViewGroup layout) {
		LinearLayout column = new LinearLayout(activity);
		column.setOrientation(LinearLayout.VERTICAL);
		Button close = new Button(activity);
		close.setText("Close");
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onAdDismiss();
			}
		});
		column.addView(close, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		View panel = new View(activity);
		panel.setBackgroundColor(Color.parseColor(colour));
		column.addView(panel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		layout.addView(column, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		shown = layout;
		colour = null;
	}

	/** Takes the shown ad away; pending callbacks are dropped and none follow. */
	public void dismissDisplayer() {
		if (shown != null) {
			shown.removeAllViews();
			shown = null;
		}
		colour = null;
		listener = null;
		main.removeCallbacksAndMessages(null);
		if (instance == this) {
			instance = null;
		}
	}
}
