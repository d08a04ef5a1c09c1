/*
 * Single entry point for the ad's JavaScript requests. It parses the JSON, builds an intent for
 * sms or calendar, goes through IMWebView for call, or starts DownloadService for install, then
 * reports the outcome through the callback. Any exception, including malformed JSON, is logged and
 * leaves result false. If parsing failed, action stays null and the callback gets "action":null.
 */
package cn.solmeto.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.solmeto.sdk.net.DownloadService;

import org.json.JSONObject;

/**
 * Runs a "request" of the ad's JavaScript: {"action": "sms" | "call" | "calendar" | "install", ...}, and answers
 * through the callback with {"action": ..., "result": true | false}.
 */
public class JsRequestHandler {

	public static boolean handleRequest(String json, Context context, String responseCallback, IMWebView webView) {
		String action = null;
		boolean result = false;
		try {
			// optString gives "" for a missing key, so a request without an action matches no
			// branch and result stays false.
			JSONObject request = new JSONObject(json);
			action = request.optString("action");
			Intent intent = null;
			if ("sms".equals(action)) {
				intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + request.optString("to")));
				intent.putExtra("sms_body", request.optString("body"));
			} else if ("call".equals(action)) {
				// result is whatever startLocal returns, and intent stays null, so the launch step
				// below is skipped.
				result = IMWebView.startLocal(context, "tel:" + request.optString("number"));
			} else if ("calendar".equals(action)) {
				intent = new Intent(Intent.ACTION_EDIT);
				intent.setType("vnd.android.cursor.item/event");
				intent.putExtra("title", request.optString("title"));
				intent.putExtra("description", request.optString("description"));
				// optLong gives 0 when begin or end is missing.
				intent.putExtra("beginTime", request.optLong("begin"));
				intent.putExtra("endTime", request.optLong("end"));
			} else if ("install".equals(action)) {
				Intent service = new Intent(context, DownloadService.class);
				service.putExtra("url", request.optString("url"));
				service.putExtra("savePath", UrlConfig.downloadDir);
				// A packageName of "com.example.game" is saved as "com.example.game.apk" in
				// UrlConfig.downloadDir.
				service.putExtra("fileName", request.optString("packageName") + ".apk");
				service.putExtra("requestType", 0);
				service.putExtra("requestMethodName", "GET");
				service.putExtra("requestAction", "requestDownload");
				service.putExtra("packageName", request.optString("packageName"));
				service.putExtra("displayname", request.optString("name"));
				service.putExtra("reportUrl", request.optString("reportUrl"));
				// The ad unit is the static SolmetoView.adUnitID at call time, not a value from
				// the request.
				service.putExtra("adunitid", SolmetoView.adUnitID);
				// startService returns null when the service cannot be found, so result tells only
				// that the service started, not that the download will succeed.
				result = context.startService(service) != null;
			}
			if (intent != null) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				// Reached only if startActivity returned; an ActivityNotFoundException goes to the
				// catch and leaves result false.
				result = true;
			}
		} catch (Exception e) {
			LogUtil.logException(e);
		}
		if (responseCallback != null && !"".equals(responseCallback.trim()) && webView != null) {
			// A callback "cb" and a successful "sms" run
			// "cb({\"action\":\"sms\",\"result\":true});". quote escapes the action.
			webView.injectJavaScript(responseCallback + "({\"action\":" + JSONObject.quote(action) + ",\"result\":" + result + "});");
		}
		return result;
	}
}
