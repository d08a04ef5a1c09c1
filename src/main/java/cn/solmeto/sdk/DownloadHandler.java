/*
 * Main thread Handler that turns DownloadService request results into the service's next steps.
 * Framework and turn-off answers clear the service's held ad unit and are broadcast. An install
 * report is broadcast only when the server status is 0. A finished download (request type 0) is
 * saved as state 3, installed, and followed by the next queued one. Failed downloads go back to
 * the service with a retry flag, and message 100028 resends the current download with its count
 * raised.
 */
package cn.solmeto.sdk;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.solmeto.sdk.net.DownloadService;

import org.json.JSONException;

/**
 * Receives the results of the DownloadService's requests (sent by ResultMessenger.sendMessage) and
 * the service's own delayed retries (100028), and turns them into the service's next steps.
 */
public class DownloadHandler extends Handler {
	private static final int MAX_RETRIES = 3;
	private DownloadService service;

	public DownloadHandler(DownloadService service) {
		// Bound to the main looper, so handling runs on the UI thread whichever thread sends.
		super(Looper.getMainLooper());
		this.service = service;
	}

	public void handleMessage(Message msg) {
		Bundle data = msg.getData();
		String action = data.getString("requestAction");
		Context context = DownloadService.getAppContext();
		// the ad unit of the request answered: the service holds only its latest one
		String adUnitId = data.getString("adunitid");
		LogUtil.logDebug(DownloadService.getLogTag(), "handleMessage() -- what:" + msg.what + "; action:" + action);
		if ("requestFrameWork".equals(action) || "requestIsTurnOffAd".equals(action)) {
			// answered: the service no longer holds the ad unit, so its next framework request goes out
			DownloadService.setAdUnitId(service, null);
		}
		if (msg.what == 100028) {
			// the result message names neither the package nor the ad unit of the download retried: the current one's
			InstallInfo info = (InstallInfo) msg.obj;
			// A download on its first retry goes from 1 to 2.
			info.setRequestNum(info.getRequestNum() + 1);
			info.setPackageName(DownloadService.getCurrentData().getPackageName());
			DownloadService.dispatchStartAccessServer(service, info, 0, DownloadService.getCurrentData().getAdUnitId());
		} else if (msg.what == 100008) {
			Bundle extras = new Bundle();
			extras.putString("responseContent", data.getString("responseContent"));
			if ("requestFrameWork".equals(action)) {
				DownloadService.dispatchSendBroadcastAction(service, ResultMessenger.frameworkSuccessAction(context, adUnitId), extras);
			} else if ("requestIsTurnOffAd".equals(action)) {
				DownloadService.dispatchSendBroadcastAction(service, ResultMessenger.turnOffAction(context, adUnitId), extras);
			} else if ("requestReportInstall".equals(action)) {
				// only a report that the server accepted (status 0) is marked reported; the report url names the installed package
				if (accepted(data.getString("responseContent"))) {
					// A url ending in "?packagename=com.example.app" gives "com.example.app".
					extras.putString("packageName", Uri.parse(data.getString("url")).getQueryParameter("packagename"));
					DownloadService.dispatchSendBroadcastAction(service, ResultMessenger.installReportAction(context), extras);
				}
			} else if (data.getInt("requestType") == 0 && DownloadService.getCurrentData() != null) {
				InstallInfo current = DownloadService.getCurrentData();
				String packageName = current.getPackageName();
				// State 3 is saved to the service and the store before the broadcast, and the
				// install comes before switching to the next download.
				DownloadService.dispatchSaveState(service, packageName, 3, context);
				InstallInfoStore.getInstance(context).updateState(packageName, 3);
				DownloadService.dispatchSendDownloadStatusBroadcast(service,
						ResultMessenger.successAction(context, current.getAdUnitId()), packageName, 3);
				DownloadService.dispatchInstallApk(service);
				DownloadService.dispatchSwitchToNextDownload(service);
			}
		} else if ("requestFrameWork".equals(action)) {
			Bundle extras = new Bundle();
			extras.putString("responseContent", data.getString("error"));
			DownloadService.dispatchSendBroadcastAction(service, ResultMessenger.frameworkFailedAction(context, adUnitId), extras);
		} else if (data.getInt("requestType") == 0 && DownloadService.getCurrentData() != null) {
			// timeouts and broken connections are tried again after 15 s, a few times
			boolean retry = msg.what == 408 || msg.what == 504 || msg.what == 100002;
			// Passes 1 for a timeout or broken connection below MAX_RETRIES, else 0. For example,
			// a 504 with requestNum 2 gets 1; the same with requestNum 3, or any 404, gets 0.
			DownloadService.dispatchMessage(service, retry && data.getInt("requestNum") < MAX_RETRIES ? 1 : 0, msg);
		}
	}

	private static boolean accepted(String reply) {
		// A reply that cannot be parsed or has no status counts as not accepted, so the package is
		// not reported.
		try {
			return ConfigParser.parseStatus(reply) == 0;
		} catch (JSONException e) {
			return false;
		}
	}
}
