/*
 * Builds per-app broadcast action names and packs results into Handler messages. Each action joins
 * "cn.lmmob.", the host app's package name, an event segment and, in most cases, an ad id, so
 * different apps and ads get distinct actions. sendMessage stores a result code in what, files the
 * payload under a bundle key chosen by that code, copies the install request's fields into the
 * bundle, and posts the message. showErrorInfo reads the "error" key back out.
 */
package cn.solmeto.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * The class is used to encapsulate some common method to this sdk.
 */
public class ResultMessenger {
	private static String tag = "MessageUtil";

	/**
	 * Example: package "com.example.app" with adId "42" gives
	 * "cn.lmmob.com.example.app.download.sucess.42"; the segments are literal and must match
	 * exactly wherever the action is compared.
	 */
	public static String successAction(Context context, String adId) {
		return "cn.lmmob." + context.getApplicationInfo().packageName
				+ ".download.sucess." + adId;
	}

	public static String frameworkSuccessAction(Context context,
			String adId) {
		return "cn.lmmob." + context.getApplicationInfo().packageName
				+ ".download.framework.sucess." + adId;
	}

	public static String turnOffAction(Context context, String adId) {
		return "cn.lmmob." + context.getApplicationInfo().packageName
				+ ".adview.turnoff." + adId;
	}

	public static String reportInstallAction(Context context, String adId) {
		return "cn.lmmob." + context.getApplicationInfo().packageName
				+ ".adview.resportinstall." + adId;
	}

	public static String frameworkFailedAction(Context context,
			String adId) {
		return "cn.lmmob." + context.getApplicationInfo().packageName
				+ ".download.framework.failed." + adId;
	}

	public static String failedAction(Context context, String adId) {
		return "cn.lmmob." + context.getApplicationInfo().packageName
				+ ".download.faile." + adId;
	}

	/**
	 * Unlike the other builders, this one takes no ad id, so a single action covers every install
	 * report from the app.
	 */
	public static String installReportAction(Context context) {
		return "cn.lmmob." + context.getApplicationInfo().packageName
				+ ".install.resport";
	}

	// Wraps a result code, its payload and the request details into a Message for the handler
	public static void sendMessage(int resultCode, Handler handler,
			Object obj, InstallInfo installInfo) {
		Message msg = new Message();
		msg.what = resultCode;
		// The code only chooses the bundle key for obj. The listed error codes and any unlisted
		// code use "error", 100008 and 100021 use "responseContent", 100011 uses "packagename",
		// and 100014 uses "content". A null obj adds nothing.
		switch (resultCode) {
		case -1:
		case 403:
		case 404:
		case 408:
		case 500:
		case 504:
		case 100000:
		case 100001:
		case 100002:
		case 100003:
		case 100005:
		case 100006:
		case 100009:
		case 100010:
		case 100015:
		case 100019:
			if (obj != null) {
				msg.getData().putString("error", String.valueOf(obj));
			}
			break;
		case 100008:
			if (obj != null) {
				msg.getData()
						.putString("responseContent", String.valueOf(obj));
			}
			break;
		case 100011:
			if (obj != null) {
				// The lowercase "packagename" is a different key from "packageName" written from
				// installInfo below, so both can be present.
				msg.getData().putString("packagename", String.valueOf(obj));
			}
			break;
		case 100014:
			if (obj != null) {
				msg.getData().putString("content", String.valueOf(obj));
			}
			break;
		case 100021:
			if (obj != null) {
				msg.getData().putString("responseContent", String.valueOf(obj));
			}
			break;
		default:
			if (obj != null) {
				msg.getData().putString("error", String.valueOf(obj));
			}
			break;
		}
		LogUtil.logDebug(tag, "sendMessage() -- the data is:" + installInfo);
		if (installInfo != null) {
			LogUtil.logDebug(tag,
					"sendMessage() -- the requestType is:"
							+ installInfo.getRequestType() + "; the packageName is:"
							+ installInfo.getPackageName());
			LogUtil.logDebug(tag, "sendMessage() -- the requestAction is:"
					+ installInfo.getRequestAction());
			msg.getData().putInt("requestType", installInfo.getRequestType());
			msg.getData().putString("url", installInfo.getUrl());
			msg.getData().putString("appName", installInfo.getDisplayName());
			msg.getData().putString("packageName",
					installInfo.getPackageName());
			msg.getData().putString("requestMethodName",
					installInfo.getRequestMethodName());
			msg.getData().putString("savePath", installInfo.getSavePath());
			msg.getData().putString("fileName", installInfo.getFileName());
			msg.getData().putString("requestAction",
					installInfo.getRequestAction());
			// The install content goes under both "content" and "writecontent"; when installInfo
			// is present, it replaces any "content" string put for code 100014 above.
			msg.getData().putString("content", installInfo.getContent());
			msg.getData().putString("writecontent",
					installInfo.getContent());
			msg.getData().putInt("requestNum", installInfo.getRequestNum());
			msg.getData().putString("adunitid", installInfo.getAdUnitId());
		}
		// With a null handler, the message is built and then dropped.
		if (handler != null) {
			LogUtil.logDebug(tag, "sendMessage() ");
			handler.sendMessage(msg);
		} else {
			LogUtil.logDebug(tag, "sendMessage() -- the handler is null ~");
		}
	}

	// Returns the message's error text without its "LMError:" prefix, optionally shown as a toast
	public static String showErrorInfo(Context context, Message msg,
			boolean isShow) {
		// Example: "LMError:Timeout" becomes "Timeout", because the prefix is 8 characters long. A
		// blank string comes back unchanged, and a missing key comes back as null.
		String str = msg.getData().getString("error");
		if (str != null) {
			if (!"".equals(str.trim())) {
				if (str.startsWith("LMError:")) {
					str = str.substring(8);
				}
			}
		}
		LogUtil.logDebug(tag, "showErrorInfo() -- the error is :" + str);
		if (isShow) {
			Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
		}
		return str;
	}
}
