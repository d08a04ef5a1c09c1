/*
 * Reads device identifiers, screen size and country facts from Android system services.
 * buildDeviceId joins the IMEI and the Wi-Fi MAC address from getMacAddress into one fixed-layout
 * string. isEmulator and isInChina both treat a missing or all-zero IMEI as an emulator.
 * getScreenWidth and getScreenHeight share two static fields that updateScreenSize refreshes on
 * every call, so each read reflects the current display. Every method is static and needs a
 * Context that can reach the telephony, Wi-Fi, window or location services.
 */
package com.galribex.interstitial.e;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.galribex.interstitial.AdInstlTargeting;

import java.util.Locale;

/**
 * Device Info capture.
 */
public final class DeviceInfo {

	public static final String[] markets = {
		"EOE",
		"GOOGLEMARKET",

		"APPCHINA",
		"HIAPK",
		"GFAN",
		"GOAPK",
		"NDUOA",
		"91Store",

		"LIQUCN",
		"ANDROIDAI",
		"ANDROIDD",
		"YINGYONGSO",
		"IMOBILE",
		"MUMAYI",
		"PAOJIAO",
		"AIBALA",
		"COOLAPK",
		"ANFONE",
		"APKOK",
		"360MARKET",
		"OTHER"
	};	

	/**
	 * BuildDeviceId. ret=[IMEI:MacAddr]
	 * @param ctx
	 * @return
	 */
	public static String buildDeviceId(Context ctx) {
		// Any failure after this point lands in the catch below, including a null service or a
		// refused permission when reading the IMEI. The method then returns whatever was appended
		// before the failure, which may be an empty string.
		TelephonyManager telephonyManager = 
			(TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
		StringBuffer deviceId = new StringBuffer();
		try {
			// IMEI
			String imei = telephonyManager.getDeviceId();
			// A missing IMEI becomes fifteen zeros, and a shorter one is right-padded with zeros
			// to fifteen characters, e.g. "12345" becomes "123450000000000".
			if (imei == null) {
				deviceId.append("000000000000000");
			} else {
				deviceId.append(imei);
			}
			while (deviceId.length() < 15) {
				deviceId.append("0");
			}
			deviceId.append(":");
			
			// MAC Addr
			String macAddr = "000000000000";
			String macAddrTmp = getMacAddress(ctx);
			if (!TextUtils.isEmpty(macAddrTmp)) {
				// Colons are stripped, so a MAC such as aa:bb:cc:dd:ee:ff contributes the twelve
				// characters aabbccddeeff; a null or empty MAC keeps the twelve-zero default.
				macAddr = macAddrTmp.replace(":", "");
			}
			deviceId.append(macAddr);
			deviceId.append(":");
			
			// With a fifteen-digit IMEI and a twelve-character MAC the string is 15+1+12+1 = 29
			// characters, so three zeros are added to reach 32; longer input is never cut.
			while (deviceId.length() < 32) {
				deviceId.append("0");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			AdUtils.logDebug("Failed to take mac as IMEI");
		}
	  
		return deviceId.toString();
	}
	

	/**
	 * Get Mac
	 * @param ctx
	 * @return
	 */
	private static String getMacAddress(Context ctx) {
        // Stays null when the Wi-Fi service or its connection info cannot be read, and
        // buildDeviceId then uses zeros in its place.
        String macAddress = null;
        try {
        	WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
			macAddress = wm.getConnectionInfo().getMacAddress();
        } catch (Exception ex) {
        	Log.d("AdInstl SDK v1.1.7", 
        	"Could not read MAC, forget to include ACCESS_WIFI_STATE permission?", ex);
        }
        return macAddress;
    }
	
	/**
	 * Check isEmulator
	 * @param ctx
	 * @return
	 */
	public static int isEmulator(Context ctx) {
		// Returns the int 1 for an absent or all-zero IMEI and 0 otherwise, and also 0 for a null
		// context.
		if (ctx == null) {
			return 0;
		}
		int ret = 0;
		TelephonyManager telephonyManager = 
			(TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = telephonyManager.getDeviceId();
		if (imei == null || imei.equals("000000000000000")) {
			ret = 1;
		}
		if (AdInstlTargeting.getRunMode() == AdInstlTargeting.RunMode.TEST) {
			AdUtils.logDebug("isSimulator, ret=" + ret);
		}
		return ret;
	}
	
	/**
	 * Shared by both getters and overwritten by each updateScreenSize call, they hold the last
	 * display size read, shorter side first.
	 */
	private static int screenWidth;
	private static int screenHeight;
	public static int getScreenWidth(Context ctx) {
		updateScreenSize(ctx);
		return screenWidth;
	}
	public static int getScreenHeight(Context ctx) {
		updateScreenSize(ctx);
		return screenHeight;
	}
	private static void updateScreenSize(Context ctx) {
		// A landscape display of 800x480 is stored as width 480 and height 800, so the values stay
		// the same after rotation.
		WindowManager wm = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
		
		// width is always the shorter side
		if (screenWidth > screenHeight) {
			int tmp = screenWidth;
			screenWidth = screenHeight;
			screenHeight = tmp;
		}
	}
	
	public static boolean isInChina(Context context) {
		if (context == null) {
			return false;
		}
		boolean ret = false;
		TelephonyManager telephonyManager = 
			(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = telephonyManager.getDeviceId();
		// Only a real-looking IMEI leads to the country checks; a missing or all-zero IMEI gives
		// false.
		if (imei != null && !imei.equals("000000000000000")) {
			String countryCodeDefault = Locale.getDefault().getCountry().toLowerCase();
			String countryCodeNetwork = telephonyManager.getNetworkCountryIso().toLowerCase();
			String locale = Locale.getDefault().toString();
			if (AdInstlTargeting.getRunMode() == AdInstlTargeting.RunMode.TEST) {
				AdUtils.logDebug("run in device, imei=" + imei);
				AdUtils.logDebug("countryCodeDefault=" + countryCodeDefault);
				AdUtils.logDebug("countryCodeNetwork=" + countryCodeNetwork);
				AdUtils.logDebug("locale=" + locale);
			}
			// The network country wins whenever it is non-empty, so a device on a "us" network
			// with a zh_CN locale gives false. The locale's country is used only when the network
			// reports none.
			if (countryCodeNetwork != null && countryCodeNetwork.length() > 0) {
				if (countryCodeNetwork.compareTo("cn") == 0) {
					ret = true;
				} 
				return ret;
			} else if (countryCodeDefault != null && countryCodeDefault.length() > 0) {
				if (countryCodeDefault.compareTo("cn") == 0) {
					ret = true;
				} 
				return ret;
			}
			
			// Fetch Location if can.
			try {
				// Reached only when neither country code is known. The location lookup only writes
				// to the debug log, and the method returns false afterwards.
				LocationManager locManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
				Criteria criteria = new Criteria();
				criteria.setAccuracy(Criteria.ACCURACY_FINE);
				criteria.setAltitudeRequired(false);
				criteria.setBearingRequired(false);
				criteria.setCostAllowed(true);
				criteria.setPowerRequirement(Criteria.POWER_LOW);
				String provider = locManager.getBestProvider(criteria, true);
				Location location = null;
				if (provider != null && provider.length() > 0) {
					AdUtils.logDebug("provider="+provider);
					boolean ena = locManager.isProviderEnabled(provider);
					AdUtils.logDebug(provider+" enable ="+ena);
					location = locManager.getLastKnownLocation(provider);
				}
				if (location != null) { // in case of location is null.
					AdUtils.logDebug("location != null");
					double latitude = location.getLatitude();
					double longitude = location.getLongitude();
					String locationString =
						String.valueOf(latitude) + "," + String.valueOf(longitude);
					AdUtils.logDebug("locationString="+locationString);
				} else {
					AdUtils.logDebug("location == null");
				}
			} catch (Exception ex) {
				AdUtils.logDebug(ex.toString());
			}
			return false;
		} else {
			if (AdInstlTargeting.getRunMode() == AdInstlTargeting.RunMode.TEST) {
				AdUtils.logDebug("There is no imei, or run in emulator");
			}
		}
		return false;
	}
}
