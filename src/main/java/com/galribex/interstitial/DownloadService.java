/*
 * Runs each download on its own thread, so onStartCommand returns at once. The thread saves the
 * file, starts the package installer on success, and stops this start id either way. Several
 * starts run in parallel. stopSelf(startId) ends the service only when that id is the latest
 * start.
 */
package com.galribex.interstitial;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

import com.galribex.interstitial.e.AdUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the APK given as the "adview_url" extra to external storage and offers it for install.
 */
public class DownloadService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Started only, never bound.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// A null intent or a missing extra stops this start without spawning a thread.
		final String url = intent == null ? null : intent.getStringExtra("adview_url");
		if (url == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		new Thread(new Runnable() {
			public void run() {
				File apk = download(url);
				if (apk != null) {
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
					// Required because the installer is started from a service, which has no
					// activity task of its own.
					install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(install);
				}
				stopSelf(startId);
			}
		}).start();
		return START_NOT_STICKY;
	}

	private File download(String url) {
		try {
			File dir = new File(Environment.getExternalStorageDirectory(), "Adview/download");
			dir.mkdirs();
			// The file name is the text after the last '/', so two URLs with the same last segment
			// write to the same file.
			File apk = new File(dir, url.substring(url.lastIndexOf('/') + 1));
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Any status other than 200 gives null and no install.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return null;
			}
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(apk);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
			conn.disconnect();
			return apk;
		} catch (Exception e) {
			AdUtils.logError("Download failed: " + url, e);
			return null;
		}
	}
}
