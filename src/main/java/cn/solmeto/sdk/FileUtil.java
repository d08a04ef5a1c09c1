/*
 * Static file helpers with no shared state; each call stands alone.
 */
package cn.solmeto.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * File helpers: the ad unit's data folder (behind fw:// urls), reading its files, installing a
 * downloaded APK and the free-space check before a download writes.
 */
public class FileUtil {

	/** The folder of the ad unit's framework files, without a trailing "/". */
	public static String getAppDataPath(Context context, String adUnitId) {
		// Joins the parent of getFilesDir(), UrlConfig.lmmobFilesDir and the id with no separators
		// added, so lmmobFilesDir must supply the slashes.
		return context.getFilesDir().getParent() + UrlConfig.lmmobFilesDir + adUnitId;
	}

	/** The file's text (UTF-8), or null when it cannot be read. */
	public static String readFileText(String path) {
		File file = new File(path);
		// Missing paths and directories give null without opening anything.
		if (!file.isFile()) {
			return null;
		}
		try {
			InputStream in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// Reads in 4 KB chunks until read returns -1 at the end of the file; an empty file
			// gives "".
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			in.close();
			return new String(out.toByteArray(), "UTF-8");
		} catch (IOException e) {
			LogUtil.logException(e);
			return null;
		}
	}

	/** Offers the APK to the system installer. */
	public static void installApk(File file, Context context) throws FileNotFoundException {
		if (!file.isFile()) {
			// Throws rather than launching an installer that would have no file to open.
			throw new FileNotFoundException(file.getAbsolutePath());
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// NEW_TASK is needed because the context may not be an activity, for example a service.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Whether at least minFree MB are free on the storage: 0 the SD card, 1 the phone memory.
	 */
	public static boolean checkStorageSpace(int storageType, int minFree) {
		File dir = storageType == 0 ? Environment.getExternalStorageDirectory() : Environment.getDataDirectory();
		// Uses long math so a large minFree cannot overflow int; 50 MB needs 52,428,800 usable
		// bytes.
		return dir.getUsableSpace() >= minFree * 1024L * 1024L;
	}
}
