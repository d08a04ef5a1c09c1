/*
 * Wraps the sensor service and a configuration broadcast receiver, injecting a fireChangeEvent
 * call into the ad for each reading. Each start method registers at most one listener per kind and
 * keeps it in a field; the matching stop unregisters and nulls it, and stopAllListeners stops all
 * four. Tilt and shake each register their own accelerometer listener, so both can run at once.
 */
package cn.solmeto.sdk.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.WindowManager;

import cn.solmeto.sdk.Devices;
import cn.solmeto.sdk.IMWebView;

/**
 * Heading, tilt, shake and orientation events of the device for the ad ("headingChange", "tiltChange",
 * "shake", "orientationChange").
 */
public class LMSensorController extends LMController {
	/** Acceleration beyond gravity, in m/s^2, that counts as a shake. */
	static final float SHAKE_FORCE = 12f;
	private SensorManager sensorManager;
	private SensorEventListener headingListener, tiltListener, shakeListener;
	private BroadcastReceiver orientationReceiver;
	private long lastShake;

	public LMSensorController(IMWebView webView, Context context) {
		super(webView, context);
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	/** The rotation of the screen in degrees: 0, 90, 180 or 270. */
	public int getOrientation() {
		// getRotation returns 0 to 3 in quarter turns, so multiplying by 90 gives degrees:
		// ROTATION_270 (3) becomes 270.
		return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation() * 90;
	}

	public void appOriChange() {
		webView.injectJavaScript("window.immobview.fireChangeEvent({ appOrientation: " + Devices.getAppOrientation(context) + " });");
	}

	/**
	 * kind selects the reaction inside one shared listener class: 0 heading, 1 tilt, 2 shake.
	 */
	private SensorEventListener register(int type, final int kind) {
		SensorEventListener listener = new SensorEventListener() {
			public void onSensorChanged(SensorEvent event) {
				float[] v = event.values;
				if (kind == 0) {
					// For the orientation sensor values[0] is the azimuth in degrees, rounded to a
					// whole number.
					webView.injectJavaScript("window.immobview.fireChangeEvent({ heading: " + Math.round(v[0]) + " });");
				} else if (kind == 1) {
					webView.injectJavaScript("window.immobview.fireChangeEvent({ tilt: { x: " + v[0] + ", y: " + v[1]
							+ ", z: " + v[2] + " } });");
				} else if (Math.abs(Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]) - SensorManager.GRAVITY_EARTH) > SHAKE_FORCE
						&& event.timestamp - lastShake > 1000000000L) {
					// Reached when the acceleration magnitude differs from gravity by more than
					// SHAKE_FORCE and over one second (timestamps are nanoseconds) has passed
					// since the last shake: a reading of (0, 0, 25) gives 25 - 9.81 = 15.19 > 12
					// and fires; storing the timestamp mutes shakes for the next second.
					lastShake = event.timestamp;
					webView.injectJavaScript("window.immobview.fireChangeEvent({ shake: true });");
				}
			}

			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
		};
		// Registers at SENSOR_DELAY_NORMAL; the listener is returned so the caller can keep it for
		// unregister.
		sensorManager.registerListener(listener, sensorManager.getDefaultSensor(type), SensorManager.SENSOR_DELAY_NORMAL);
		return listener;
	}

	private SensorEventListener unregister(SensorEventListener listener) {
		if (listener != null) {
			sensorManager.unregisterListener(listener);
		}
		// Always returns null so callers clear their field in the same assignment.
		return null;
	}

	public void startHeadingListener() {
		if (headingListener == null) {
			headingListener = register(3, 0); // 3: Sensor.TYPE_ORIENTATION
		}
	}

	public void stopHeadingListener() {
		headingListener = unregister(headingListener);
	}

	public void startTiltListener() {
		if (tiltListener == null) {
			tiltListener = register(Sensor.TYPE_ACCELEROMETER, 1);
		}
	}

	public void stopTiltListener() {
		tiltListener = unregister(tiltListener);
	}

	public void startShakeListener() {
		if (shakeListener == null) {
			shakeListener = register(Sensor.TYPE_ACCELEROMETER, 2);
		}
	}

	public void stopShakeListener() {
		shakeListener = unregister(shakeListener);
	}

	public void startOrientation() {
		if (orientationReceiver != null) {
			return;
		}
		orientationReceiver = new BroadcastReceiver() {
			public void onReceive(Context c, Intent intent) {
				webView.injectJavaScript("window.immobview.fireChangeEvent({ orientation: " + getOrientation() + " });");
				appOriChange();
			}
		};
		// ACTION_CONFIGURATION_CHANGED fires on any configuration change, so orientation and app
		// orientation are sent even when only another setting changed.
		context.registerReceiver(orientationReceiver, new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));
	}

	public void stopOrientation() {
		if (orientationReceiver != null) {
			context.unregisterReceiver(orientationReceiver);
			orientationReceiver = null;
		}
	}

	public void stopAllListeners() {
		stopHeadingListener();
		stopTiltListener();
		stopShakeListener();
		stopOrientation();
	}
}
