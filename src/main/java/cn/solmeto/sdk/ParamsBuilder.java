/*
 * Turns a score request's positional values into a URL-encoded query string: the action picks the
 * list of names, values pair with names by index, the device fields go last, and append skips
 * nulls and puts "&" only before the second and later pairs.
 */
package cn.solmeto.sdk;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the query string of a score request from its positional parameters.
 */
public class ParamsBuilder {

	/**
	 * requestGetScore: [adunitid, accountname, random]; requestReducScore: [score, accountname,
	 * adunitid, random]. The device id, sdk version and pv are added; null values are left out.
	 */
	public static String buildParams(String[] params, String requestAction) {
		String[] names;
		if ("requestReducScore".equals(requestAction)) {
			names = new String[] { "score", "accountname", "adunitid", "random" };
		} else {
			names = new String[] { "adunitid", "accountname", "random" };
		}
		StringBuffer sb = new StringBuffer();
		// Stops at the shorter array, so extra values are dropped and missing ones are left out;
		// e.g. getScore with ["u1", null, "r9"] gives adunitid=u1&random=r9 followed by the device
		// fields.
		for (int i = 0; i < names.length && i < params.length; i++) {
			append(sb, names[i], params[i]);
		}
		append(sb, "deviceid", DeviceInfo.deviceId);
		append(sb, "sdkversion", DeviceInfo.sdkVersion);
		append(sb, "pv", DeviceInfo.pv);
		return sb.toString();
	}

	private static void append(StringBuffer sb, String name, String value) {
		if (value == null) {
			return;
		}
		try {
			sb.append(sb.length() > 0 ? "&" : "").append(name).append("=").append(URLEncoder.encode(value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			LogUtil.logException(e);
		}
	}
}
