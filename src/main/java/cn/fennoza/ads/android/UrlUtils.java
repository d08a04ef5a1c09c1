/*
 * Static helpers for clicks, trackers, intents and urls. Click and tracking requests go through
 * get, which fires one background GET per call with 20 s timeouts, ignores the answer and logs
 * failures. The report methods add their values to the tracking url as query parameters and do
 * nothing without a url.
 */
package cn.fennoza.ads.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

// Url and tracking helpers
final class UrlUtils
{
	static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	static void sendClick(String url, String referrer) {
		get(url, referrer);
	}

	/**
	 * A ping carries no referrer, while sendClick adds one.
	 */
	static void ping(String url) {
		get(url, null);
	}

	// Opens the url in the app that handles it (intent: urls included)
	static void openApp(Context context, String url) throws URISyntaxException {
		// A string that is not a valid uri throws URISyntaxException back to the caller.
		Intent intent = Intent.parseUri(url, 0);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	static String resolveUrl(String baseUrl, String url) {
		try {
			// With a base whose path is /ads/page.html, img.png resolves to /ads/img.png on the
			// same host; a malformed base or url returns url unchanged.
			return new URL(new URL(baseUrl), url).toString();
		} catch (MalformedURLException e) {
			return url;
		}
	}

	static void reportPlayback(String trackingUrl, String duration, String position, String reason) {
		if (trackingUrl != null) {
			// The values are appended as given, without encoding.
			ping(append(trackingUrl, "action=playback&duration=" + duration + "&position=" + position + "&reason=" + reason));
		}
	}

	static void reportExpand(String trackingUrl, int id) {
		if (trackingUrl != null) {
			ping(append(trackingUrl, "action=expand&id=" + id));
		}
	}

	static void openExternal(Context context, String url, String type) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(url), type);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private static String append(String url, String query) {
		// Example: a url without a question mark gets ?action=expand&id=3, and one ending in ?a=1
		// gets &action=expand&id=3.
		return url + (url.indexOf('?') < 0 ? "?" : "&") + query;
	}

	// Requests the url in the background and drops the answer
	private static void get(final String url, final String referrer) {
		// A null url is ignored, so callers may pass one unchecked.
		if (url == null) return;
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(20000);
					conn.setReadTimeout(20000);
					if (referrer != null) conn.setRequestProperty("Referer", referrer);
					// Reading the status code is what sends the request; the body is never read.
					conn.getResponseCode();
					conn.disconnect();
				} catch (Exception e) {
					Log.e("DemoAds", "Request failed: " + url, e);
				}
			}
		}.start();
	}
}
