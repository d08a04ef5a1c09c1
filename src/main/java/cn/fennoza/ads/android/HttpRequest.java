/*
 * Each send starts a new thread, so the caller never blocks, and the callback runs on that
 * background thread rather than the main one. Only a 200 answer yields a body, decoded as UTF-8.
 * Any other status, a timeout or an exception yields null, and the callback is still called.
 */
package cn.fennoza.ads.android;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// An HTTP request (method 0 GET, 1 POST) run in the background; its callback hears the answer, or null
final class HttpRequest
{
	private final int method;
	private ProxyCallback callback;

	HttpRequest(int method) {
		this.method = method;
	}

	void setCallback(ProxyCallback callback) {
		this.callback = callback;
	}

	void send(final String url, final String referrer, final String body, final int timeoutMs) {
		new Thread() {
			@Override
			public void run() {
				String response = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(timeoutMs);
					conn.setReadTimeout(timeoutMs);
					if (referrer != null) conn.setRequestProperty("Referer", referrer);
					// POST writes the body as UTF-8, or an empty body when it is null; GET sends
					// no body.
					if (method == 1) {
						conn.setDoOutput(true);
						OutputStream out = conn.getOutputStream();
						out.write((body == null ? "" : body).getBytes("UTF-8"));
						out.close();
					}
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream in = conn.getInputStream();
						ByteArrayOutputStream data = new ByteArrayOutputStream();
						byte[] buffer = new byte[4096];
						int len;
						while ((len = in.read(buffer)) > 0) data.write(buffer, 0, len);
						in.close();
						response = data.toString("UTF-8");
					}
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The callback field is read only when the thread finishes, so a callback set
				// after send still gets the answer.
				if (callback != null) callback.onResponse(response);
			}
		}.start();
	}
}
