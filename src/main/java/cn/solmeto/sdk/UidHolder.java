/*
 * Static, so the last setUid call wins for the whole process.
 */
package cn.solmeto.sdk;

/**
 * Holds the encoded uid that the JavaScript bridge handed to the ad.
 */
public class UidHolder {
	static String uid;

	public static void setUid(String encodedUid) {
		uid = encodedUid;
	}
}
