/*
 * Holds two process-wide static settings that any thread may read; nothing synchronizes them.
 */
package com.galribex.interstitial;

/**
 * Global settings the app sets before creating AdInstlManager: run mode (TEST turns on logging and
 * test ids) and the preferred interstitial width (300 or 600; anything else means full screen).
 */
public class AdInstlTargeting {

	public static enum RunMode {
		TEST, NORMAL
	}

	/**
	 * Defaults to NORMAL, so every AdUtils log call does nothing unless the app switches to TEST.
	 */
	private static RunMode runMode = RunMode.NORMAL;
	private static int adWidth = 0;

	public static RunMode getRunMode() {
		return runMode;
	}

	public static void setRunMode(RunMode mode) {
		runMode = mode;
	}

	public static int getAdWidth() {
		return adWidth;
	}

	public static void setAdWidth(int width) {
		adWidth = width;
	}
}
