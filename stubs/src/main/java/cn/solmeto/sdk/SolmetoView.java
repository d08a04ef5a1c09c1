// Stand-in for the LmMob ad view: it fetches the ad framework (and the unit's turn-off state) through
// DownloadService, hears the outcome through DownloadDataProviderReceiver and shows it in an IMWebView.
package cn.solmeto.sdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import cn.solmeto.sdk.net.DownloadService;

public class SolmetoView extends FrameLayout {

	/** The ad unit of the last view created; IMWebView maps fw:// urls into its data directory. */
	public static String adUnitID;

	private LMAdListener adListener;
	private Hashtable<String, String> properties;
	private IMWebView webView;
	private DownloadDataProviderReceiver receiver;
	/** 1 = full screen; IMWebView reloads the framework after a close only for 2 (rotating banner). */
	private int adtype = 1;
	private boolean adR = false;

	/** Hears the framework outcome from DownloadDataProviderReceiver. */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100018) {
				unpackFramework();
			} else if (msg.what == 100021) {
				showFramework(msg.getData().getString("responseContent"));
			} else if (msg.what == 100019 && adListener != null) {
				adListener.onFailedToReceiveAd(SolmetoView.this, msg.what);
			}
		}
	};

	public SolmetoView(Context context, String adUnitId, Hashtable<String, String> globalParam) {
		super(context);
		adUnitID = adUnitId;
		properties = globalParam;
		Devices.load(context);
		webView = new IMWebView(context, adUnitId);
		webView.setLmmobView(this);
		webView.getCtrMgr().setLmmobView(this);
		webView.setVisibility(View.GONE);
		// the web view gets a frame of its own: an expand adds its page to the web view's parent and a close removes the last child
		FrameLayout frame = new FrameLayout(context);
		frame.addView(webView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(frame, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		receiver = new DownloadDataProviderReceiver(handler, adUnitId);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ResultMessenger.frameworkSuccessAction(context, adUnitId));
		filter.addAction(ResultMessenger.frameworkFailedAction(context, adUnitId));
		filter.addAction(ResultMessenger.turnOffAction(context, adUnitId));
		context.registerReceiver(receiver, filter);
		requestFramework();
	}

	/** Fills the extras that cn.solmeto.sdk.net.DownloadService reads for one request. */
	public static void setPropertity(Intent intent, String url, int requestType, String content,
			String requestMethodName, String requestAction, String savePath, String fileName) {
		intent.putExtra("url", url);
		intent.putExtra("requestType", requestType);
		intent.putExtra("content", content);
		intent.putExtra("requestMethodName", requestMethodName);
		intent.putExtra("requestAction", requestAction);
		intent.putExtra("savePath", savePath);
		intent.putExtra("fileName", fileName);
	}

	private void requestFramework() {
		try {
			Intent intent = new Intent(getContext(), DownloadService.class);
			setPropertity(intent, UrlConfig.getFwUrl() + "?adunitid=" + URLEncoder.encode(adUnitID, "UTF-8"), 2, null,
					"GET", "requestFrameWork", FileUtil.getAppDataPath(getContext(), adUnitID), "framework.zip");
			intent.putExtra("adunitid", adUnitID);
			getContext().startService(intent);
		} catch (IOException e) {
			LogUtil.logException(e);
		}
	}

	/** Unpacks the downloaded framework into the ad unit's data directory, then asks for the turn-off state. */
	private void unpackFramework() {
		String dir = FileUtil.getAppDataPath(getContext(), adUnitID);
		try {
			ZipInputStream in = new ZipInputStream(new FileInputStream(new File(dir, "framework.zip")));
			byte[] buffer = new byte[4096];
			for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
				OutputStream out = new FileOutputStream(new File(dir, entry.getName()));
				for (int len = in.read(buffer); len > 0; len = in.read(buffer)) {
					out.write(buffer, 0, len);
				}
				out.close();
			}
			in.close();
		} catch (IOException e) {
			LogUtil.logException(e);
			if (adListener != null) {
				adListener.onFailedToReceiveAd(this, 100019);
			}
			return;
		}
		queryTurnOff();
	}

	/** Asks the stat server whether the ad unit is turned off; the answer comes back as 100021. */
	private void queryTurnOff() {
		try {
			Intent intent = new Intent(getContext(), DownloadService.class);
			setPropertity(intent, UrlConfig.getQueryStatUrl() + "?adunitid=" + URLEncoder.encode(adUnitID, "UTF-8"), 1,
					null, "GET", "requestIsTurnOffAd", null, null);
			intent.putExtra("adunitid", adUnitID);
			getContext().startService(intent);
		} catch (IOException e) {
			LogUtil.logException(e);
		}
	}

	/** Loads the unpacked framework unless the ad unit is turned off. */
	private void showFramework(String turnOffAnswer) {
		int turnOff = 0;
		try {
			turnOff = new JSONObject(turnOffAnswer).optInt("turnoff");
		} catch (JSONException e) {
			LogUtil.logException(e);
		}
		if (turnOff == 1) {
			if (adListener != null) {
				adListener.onFailedToReceiveAd(this, 100021);
			}
			return;
		}
		adR = true;
		webView.loadUrl("file://" + FileUtil.getAppDataPath(getContext(), adUnitID) + "/index.html");
		if (adListener != null) {
			adListener.onAdReceived(this);
		}
	}

	public void setAdListener(LMAdListener listener) {
		adListener = listener;
		webView.setLmadListener(listener);
	}

	public LMAdListener getLmAdListener() {
		return adListener;
	}

	/** Shows the loaded framework, starts its JavaScript bridge and adds the close button. */
	public void display() {
		if (!adR) {
			return;
		}
		webView.setVisibility(View.VISIBLE);
		// Once the page has finished, the JavaScript starts now; otherwise when it finishes.
		if (webView.isInitJsable()) {
			webView.initJS();
		} else {
			webView.setInitJSAble(true);
		}
		Button close = new Button(getContext());
		close.setText("Close");
		close.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (adListener != null) {
					adListener.onDismissScreen(SolmetoView.this);
				}
			}
		});
		addView(close, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.RIGHT));
	}

	public void destroy() {
		if (receiver != null) {
			getContext().unregisterReceiver(receiver);
			receiver = null;
		}
		adR = false;
		removeAllViews();
		webView.destroy();
	}

	public int getAdtype() {
		return adtype;
	}

	/** IMWebView reports its JavaScript and framework state through this and the two below; the stand-in keeps none of it. */
	public void setInitJsAble(boolean able) {
	}

	public void setAdR(boolean received) {
		adR = received;
	}

	public void reloadFramework() {
		requestFramework();
	}

	public void saveFwState(int state) {
	}

	public void setJsInitStartTime(long time) {
	}

	public Hashtable<String, String> getProperties() {
		return properties;
	}

	public void showAlert(final String message) {
		handler.post(new Runnable() {
			public void run() {
				new AlertDialog.Builder(getContext()).setMessage(message).setPositiveButton("OK", null).show();
			}
		});
	}
}
