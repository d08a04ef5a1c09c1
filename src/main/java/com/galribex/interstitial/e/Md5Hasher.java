/*
 * Computes MD5 digests of strings as lowercase hex text: md5 digests the input's
 * platform-default-charset bytes, and toHex writes two characters per byte, so 32 in all.
 */
package com.galribex.interstitial.e;

import java.security.MessageDigest;

/**
 * MD5 hashing helper.
 */
public final class Md5Hasher {

	// md5 hex digits
	private static final String[] hexDigits = { "0", "1", "2", "3", "4", "5",
			"6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };
	
	/**
	 * Change byte array to hex string.
	 * @param b
	 * @return
	 */
	private static String toHex(byte[] b) {
		StringBuffer retString = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			int n = b[i];
			// Signed bytes are shifted into 0..255: -1 becomes 255, which splits into d1 15 and d2
			// 15, giving "ff".
			if (n < 0) {
				n = 256 + n;
			}
			int d1 = n / 16;
			int d2 = n % 16;
			retString.append(hexDigits[d1] + hexDigits[d2]);
		}
		return retString.toString();
	}

	/**
	 * Get MD5 of one string. hex format
	 * @param origin
	 * @return String
	 */
	public static String md5(String origin) {
		String resultString = null;
		try {
			resultString = new String(origin);
			MessageDigest md = MessageDigest.getInstance("MD5");
			resultString = toHex(md.digest(resultString.getBytes()));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return resultString;
	}
}
