/*
 * Static store of device facts. Screen metrics are read once when the class loads, from the system
 * resources. load fills the telephony, Wi-Fi MAC, sensor flags and uid from a context and does
 * nothing after its first full run, because uid is then non-null. The orientation and network
 * helpers read fresh values on each call.
 */
package cn.solmeto.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;

/**
 * Device and environment facts for the JavaScript bridge and the HTTP layer.
 */
public class Devices {
	public static float density;
	/** screen size in dp */
	public static int screenWidth, screenHeight;
	public static String userAgent;
	public static String uid;
	public static String mac, imei, imsi, cel, wbv, acl, prs, als;
	public static String phoneBrand = Build.BRAND;
	public static String phoneModels = Build.MODEL;
	public static String phoneOs = "android";

	static {
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		density = dm.density;
		// For example, 1080x1920 px at density 3.0 gives 360x640 dp.
		screenWidth = Math.round(dm.widthPixels / dm.density);
		screenHeight = Math.round(dm.heightPixels / dm.density);
	}

	/** Reads the facts that need a context, once. */
	public static void load(Context context) {
		// uid is always non-null after a full run, even when the phone ids were null, so later
		// calls return at once.
		if (uid != null) {
			return;
		}
		// Each lookup group has its own try, so a missing permission leaves only those fields null
		// and the rest still load.
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			cel = tm.getNetworkOperatorName();
			imei = tm.getDeviceId();
			imsi = tm.getSubscriberId();
		} catch (Exception e) {
			LogUtil.logException(e);
		}
		try {
			mac = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			LogUtil.logException(e);
		}
		SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		acl = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null ? "1" : "0";
		prs = sm.getDefaultSensor(Sensor.TYPE_PRESSURE) != null ? "1" : "0";
		als = sm.getDefaultSensor(Sensor.TYPE_LIGHT) != null ? "1" : "0";
		// Copies userAgent as it stands now; because load does not run again, a userAgent set
		// later never reaches wbv.
		wbv = userAgent;
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// The IMEI is preferred, then the Android id, else "".
		uid = imei != null ? imei : (androidId != null ? androidId : "");
	}

	public static String encodeUid(String uidString) {
		// Base64 of the platform's default charset bytes, with no line breaks.
		return Base64.encodeToString(uidString.getBytes(), Base64.NO_WRAP);
	}

	/** The orientation the app shows in: 0 for portrait, 90 for landscape. */
	public static int getAppOrientation(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 90 : 0;
	}

	/** True on a mobile network reached through a WAP access point, which needs the carrier proxy. */
	public static boolean useWapProxy(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// An extra info of "XWAP" lowercases to "xwap" and matches; "xnet" does not. Wi-Fi or no
		// network gives false.
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE && info.getExtraInfo() != null
				&& info.getExtraInfo().toLowerCase().contains("wap");
	}
}
