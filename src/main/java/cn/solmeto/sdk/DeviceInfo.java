/*
 * Static device facts filled by loadDeviceInfo. Until it runs, deviceId is null and slideDistance
 * is 0, so callers must load first.
 */
package cn.solmeto.sdk;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Device facts sent with the score requests, and the slide-in distance of the in-app browser.
 */
public class DeviceInfo {
	public static String deviceId = null;
	public static String sdkVersion = "1.1.7";
	public static String pv = "1";
	/** Pixels the browser page slides up from: the screen height once loaded. */
	public static float slideDistance = 0f;

	/** The device id: the IMEI, else the Android id, else "". */
	public static void loadDeviceInfo(Context context) {
		String id = null;
		try {
			// getDeviceId needs the phone state permission; without it the SecurityException is
			// logged and the Android id is tried instead.
			id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			LogUtil.logException(e);
		}
		if (id == null || "".equals(id)) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		// Both lookups can give null; "" keeps deviceId non-null.
		deviceId = id == null ? "" : id;
		slideDistance = context.getResources().getDisplayMetrics().heightPixels;
	}
}
