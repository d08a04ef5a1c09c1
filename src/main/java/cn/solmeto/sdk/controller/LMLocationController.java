/*
 * Registers one listener with every enabled location provider and turns each fix into a
 * fireChangeEvent call with latitude, longitude and accuracy; start does nothing when already
 * started, and stopAllListeners undoes it.
 */
package cn.solmeto.sdk.controller;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import cn.solmeto.sdk.IMWebView;
import cn.solmeto.sdk.LogUtil;

/**
 * Tells the ad of location changes ("locationChange").
 */
public class LMLocationController extends LMController {
	private LocationManager locationManager;
	private LocationListener listener;

	public LMLocationController(IMWebView webView, Context context) {
		super(webView, context);
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void startLocationListener() {
		// A listener already exists, so a second start adds no duplicate registrations.
		if (listener != null) {
			return;
		}
		listener = new LocationListener() {
			public void onLocationChanged(Location location) {
				webView.injectJavaScript("window.immobview.fireChangeEvent({ location: { lat: " + location.getLatitude()
						+ ", lon: " + location.getLongitude() + ", acc: " + location.getAccuracy() + " } });");
			}

			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			public void onProviderEnabled(String provider) {
			}

			public void onProviderDisabled(String provider) {
			}
		};
		try {
			for (String provider : locationManager.getProviders(true)) {
				// Updates come at most every 60000 ms or 20 m of movement per provider, delivered
				// on the main looper so injectJavaScript is called from the UI thread.
				locationManager.requestLocationUpdates(provider, 60000, 20, listener, Looper.getMainLooper());
			}
		} catch (SecurityException e) {
			LogUtil.logException(e);
		}
	}

	public void stopAllListeners() {
		if (listener != null) {
			// One removeUpdates call detaches the listener from every provider it was registered
			// with.
			locationManager.removeUpdates(listener);
			listener = null;
		}
	}
}
