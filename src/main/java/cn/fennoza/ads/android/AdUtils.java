/*
 * Static helpers that turn bridge calls into Android intents (calendar, dialer, mail, SMS), keep
 * one accelerometer listener per web view for shake events, and add or restyle the close button of
 * an expanded ad. The close button is found again by its tag in the web view's parent, so
 * setupCloseButton reuses one button and release removes that same button. Shake listeners sit in
 * a map whose keys are held weakly; release or deactivateEvent unregisters a listener and drops
 * its entry.
 */
package cn.fennoza.ads.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.WeakHashMap;

// Device actions of the bridge, its events and the close button of the expanded ad
final class AdUtils
{
	/**
	 * Tag that marks the close button; it is used both to find the button and when creating it.
	 */
	private static final String CLOSE = "fennoza_close";

	// The shake detector of each web view that listens for shakes
	private static final Map shakeDetectors = new WeakHashMap();

	// Drops what the web view was given: its close button and its event listeners
	static void release(AdWebView webView) {
		// The button sits in the web view's parent, so a web view that is already detached has no
		// button to remove.
		ViewGroup parent = (ViewGroup) webView.getParent();
		View button = parent == null ? null : parent.findViewWithTag(CLOSE);
		if (button != null) {
			((ViewGroup) button.getParent()).removeView(button);
		}
		// Stops listening for shakes; it does nothing when the web view had no detector.
		deactivateEvent(webView, "shake");
	}

	// Opens the calendar with the event; date is "yyyy-MM-dd HH:mm"
	static void createEvent(Context context, String date, String title, String body, String url, String positiveAction) {
		Intent intent = new Intent(Intent.ACTION_EDIT);
		intent.setType("vnd.android.cursor.item/event");
		// The time is parsed in the default time zone into epoch milliseconds; a date that fails
		// to parse is logged, and the event then opens without a begin time.
		if (date != null) try {
			intent.putExtra("beginTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(date).getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		intent.putExtra("title", title);
		// When a url is given it goes on a new line after the body in the description.
		intent.putExtra("description", url == null ? body : body + "\n" + url);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	// The number without separators, or null when it is not a phone number
	static String normalizePhoneNumber(String number) {
		if (number == null) return null;
		// Example: tel:+1 (555) 123-4567 becomes +15551234567 and matches; 3 to 15 digits with an
		// optional leading plus pass, so 12 is returned and abc gives null.
		if (number.startsWith("tel:")) number = number.substring(4);
		number = number.replaceAll("[\\s\\-().]", "");
		return number.matches("\\+?\\d{3,15}") ? number : null;
	}

	static void makeCall(Context context, String number) {
		start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
	}

	static void sendMail(Context context, String recipient, String subject, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + recipient));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		start(context, intent);
	}

	static void sendSms(Context context, String phoneNum, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNum));
		intent.putExtra("sms_body", body);
		start(context, intent);
	}

	/**
	 * Every intent here gets NEW_TASK, which Android requires when an activity is started from a
	 * context that is not an activity.
	 */
	private static void start(Context context, Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	// Only "shake" is an event of the device that the bridge can listen for
	static void activateEvent(AdWebView webView, String event) {
		// A repeat activation for the same web view returns here, so one web view never gets two
		// listeners; other event names are ignored, whatever their case.
		if (!"shake".equalsIgnoreCase(event) || shakeDetectors.containsKey(webView)) return;
		SensorManager manager = (SensorManager) webView.getContext().getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// A device without an accelerometer gets no listener and no error.
		if (sensor == null) return;
		ShakeDetector detector = new ShakeDetector(webView);
		manager.registerListener(detector, sensor, SensorManager.SENSOR_DELAY_UI);
		// The detector is stored only after registration, so every map entry is a registered
		// listener.
		shakeDetectors.put(webView, detector);
	}

	static void deactivateEvent(AdWebView webView, String event) {
		if (!"shake".equalsIgnoreCase(event)) return;
		// remove both fetches the detector and forgets it, so a second deactivation finds nothing
		// to unregister.
		ShakeDetector detector = (ShakeDetector) shakeDetectors.remove(webView);
		if (detector != null) {
			((SensorManager) webView.getContext().getSystemService(Context.SENSOR_SERVICE)).unregisterListener(detector);
		}
	}

	// Puts a close button at the top right of the expanded ad; a custom close leaves its area only
	static void setupCloseButton(AdWebView webView, final AdExpandView view, boolean custom) {
		ViewGroup parent = (ViewGroup) webView.getParent();
		// Without a parent there is nowhere to place the button, so nothing happens.
		if (parent == null) return;
		Button button = (Button) parent.findViewWithTag(CLOSE);
		// The button is created once and reused by later calls; its listener keeps the view that
		// was passed on that first call.
		if (button == null) {
			button = new Button(webView.getContext());
			button.setTag(CLOSE);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					view.close();
				}
			});
			// A RelativeLayout needs rules to pin the button top right; any other parent gets
			// FrameLayout params with top-right gravity.
			if (parent instanceof RelativeLayout) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				parent.addView(button, params);
			} else {
				parent.addView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
			}
		}
		// With a custom close the button stays as an empty, transparent hit area, so the ad's own
		// drawing shows through while a tap still closes the ad.
		button.setText(custom ? "" : "Close");
		button.setBackgroundColor(custom ? Color.TRANSPARENT : Color.DKGRAY);
	}
}
