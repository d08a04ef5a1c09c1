/*
 * Reports device and SDK facts to the ad by reading static fields that Devices.load fills in the
 * constructor; it is built with no web view, so nothing here may use webView.
 */
package cn.solmeto.sdk.controller;

import android.content.Context;
import android.os.Build;

import cn.solmeto.sdk.DeviceInfo;
import cn.solmeto.sdk.Devices;
import cn.solmeto.sdk.SdkUtils;
import cn.solmeto.sdk.SolmetoView;

import java.util.TimeZone;

/**
 * Facts of the SDK and the device for the ad ("LMSDKControllerBridge").
 */
public class LMSDKController extends LMController {
	private SolmetoView lmmobView;

	public LMSDKController(Context context) {
		super(null, context);
		Devices.load(context);
	}

	public void setLmmobView(SolmetoView lmmobView) {
		this.lmmobView = lmmobView;
	}

	public String getUA() {
		return Devices.userAgent;
	}

	public String getTimeZone() {
		return TimeZone.getDefault().getID();
	}

	public String getMAC() {
		return Devices.mac;
	}

	public String getIMEI() {
		return Devices.imei;
	}

	/** A key of this app on this device: the SHA-1 of its package name, MAC and IMEI. */
	public String getSeckey(Context context, String mac, String imei) {
		// Plain string concatenation, so a null mac or imei becomes the text "null" in the hashed
		// input.
		return SdkUtils.sha1(context.getPackageName() + mac + imei);
	}

	public String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	public String getADUnitID() {
		return SolmetoView.adUnitID;
	}

	public String getSDKVersion() {
		return DeviceInfo.sdkVersion;
	}
}
