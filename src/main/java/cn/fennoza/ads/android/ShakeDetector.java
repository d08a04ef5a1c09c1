/*
 * There is one detector per web view, but intensity and interval are static, so setProperties
 * changes them for every detector at once.
 */
package cn.fennoza.ads.android;

import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.Sensor;
import android.hardware.SensorManager;

// Tells a web view of each shake stronger than the intensity, at most once an interval
final class ShakeDetector implements SensorEventListener
{
	// Acceleration beyond gravity, in m/s^2, and milliseconds between two shakes
	static int intensity = 12;
	static int interval = 1000;

	private final AdWebView webView;
	private long lastShake;

	ShakeDetector(AdWebView webView) {
		this.webView = webView;
	}

	static void setProperties(int intensity, int interval) {
		ShakeDetector.intensity = intensity;
		ShakeDetector.interval = interval;
	}

	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		// Example: readings (0, 0, 22) give about 22 - 9.81 = 12.19, which is above the default
		// 12; a device lying still gives about 0.
		double force = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
		long now = System.currentTimeMillis();
		// The interval is kept per detector through lastShake, which starts at 0, so the first
		// strong shake fires at once.
		if (force > intensity && now - lastShake > interval) {
			lastShake = now;
			// Runs the page's shake handler by loading a javascript: url into the web view.
			webView.loadUrl("javascript:window.srmaibridge.fireShakeEvent()");
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
