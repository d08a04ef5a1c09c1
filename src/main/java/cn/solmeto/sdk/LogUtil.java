/*
 * Every method body is empty, so all logging and toast calls made through this class have no
 * effect, though callers still build their message strings.
 */
package cn.solmeto.sdk;

import android.content.Context;

/**
 * Logging hooks; every method is a no-op.
 */
public class LogUtil {
    public static void logDebug(final String tag, final String message) {
	}

	public static void logWarning(final String tag, final String message) {
	}

	public static void logException(final Exception exception) {
	}

	public static void logInfo(final String tag, final String message) {
	}

	public static void showToast(final Context context, final String msg) {
	}
}
