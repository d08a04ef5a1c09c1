/*
 * Runs the ad SDK end to end in a Robolectric test, with a stub server in place of the network.
 * The host activity builds the manager; after that the test calls pump over and over to act as
 * Android. Each pump pass idles the main looper, prints what the stub server received and any new
 * SDK log lines, and builds the activities and services whose intents the SDK started. The test
 * only goes on to the taps once a started activity holds view 0x4E21.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;

import com.galribex.interstitial.AdInstlInterface;
import com.galribex.interstitial.AdInstlManager;
import com.galribex.interstitial.AdInstlReportManager;
import com.galribex.interstitial.AdInstlTargeting;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

/**
 * The example host app: one Activity that creates AdInstlManager for the app key "demo"
 * (stubs/data/core/config_demo.json) and listens through AdInstlInterface. The runner below does
 * what Android would do for it under Robolectric: it runs the main looper and creates the
 * activities and services that the SDK starts, then taps the ad and its close button like a user,
 * and prints each step.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHostApp {

	public static class HostActivity extends Activity implements AdInstlInterface {
		AdInstlManager manager;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Set before the manager is constructed, so the mode is already in force while the
			// constructor runs.
			AdInstlTargeting.setRunMode(AdInstlTargeting.RunMode.TEST);
			manager = new AdInstlManager(this, "demo");
			// The callbacks are registered with the report-manager singleton, not with the manager
			// built above.
			AdInstlReportManager.getInstance().setInstlInterface(this);
		}

		/**
		 * The callbacks only print and nothing asserts on them, so a missing callback shows up
		 * only as a missing output line.
		 */
		public void onDisplayAd() {
			say("app heard onDisplayAd");
		}

		public void onClickAd() {
			say("app heard onClickAd");
		}

		public void onAdDismiss() {
			say("app heard onAdDismiss");
		}
	}

	/**
	 * Index of the next log item under the SDK tag still to be printed; it is static so that lines
	 * printed in one pump pass are not printed again in the next.
	 */
	private static int logged;

	static void say(String line) {
		System.out.println("[example] " + line);
	}

	@Test
	public void run() throws Exception {
		// The stub server has to be running before the host activity is set up, because that is
		// when the manager is created.
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		// What installing the app grants, and a device with no active network (Wi-Fi is reported).
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		say("host app starts: new AdInstlManager(activity, \"demo\")");
		// setup() runs onCreate through onResume, so the manager exists before the first pump.
		Robolectric.buildActivity(HostActivity.class).setup();
		Activity ad = null;
		// Up to 50 passes of 300 ms each, about 15 s, ending at the first pass that returns an ad
		// activity.
		for (int i = 0; i < 50 && ad == null; i++) {
			ad = pump(app, 300);
		}
		if (ad == null) {
			throw new AssertionError("no network showed an ad");
		}
		say("user taps the ad");
		// A single ACTION_UP at (10, 10), dispatched straight to the view, stands in for a tap; no
		// ACTION_DOWN comes before it.
		ad.findViewById(0x4E21).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		// A longer pump after the click, so that click requests and any started activities or
		// services get processed and printed.
		pump(app, 2000);
		say("user taps the close button");
		ad.findViewById(0x4E22).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		pump(app, 500);
		// isFinishing() turns true once finish() has been called, which is how the close tap is
		// judged.
		say("the ad activity is " + (ad.isFinishing() ? "closed" : "still open"));
	}

	/** Runs the app for a while as Android would; returns the ad activity if the SDK started one. */
	private static Activity pump(Application app, long millis) throws Exception {
		Activity ad = null;
		// Each pass is one 20 ms step, so millis 300 gives 15 passes; only an ad activity started
		// during this call is returned.
		for (long waited = 0; waited < millis; waited += 20) {
			shadowOf(Looper.getMainLooper()).idle();
			print(StubServer.takeReceived());
			// Each call consumes one intent, so at most one activity and one service are launched
			// per pass and the rest wait for later passes.
			Intent started = shadowOf(app).getNextStartedActivity();
			if (started != null) {
				String name = started.getComponent().getClassName();
				say("SDK starts activity " + name);
				// Class.forName needs the started component on the test classpath; the intent is
				// passed along so the activity sees its extras.
				Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), started)
						.setup().get();
				// Only an activity holding view 0x4E21 is taken as the ad; any other started
				// activity is built but otherwise ignored.
				if (activity.findViewById(0x4E21) != null) {
					say("shown: the interstitial with its close button");
					ad = activity;
				}
			}
			Intent service = shadowOf(app).getNextStartedService();
			if (service != null) {
				say("SDK starts service " + service.getComponent().getClassName() + " for " + service.getExtras());
				// startCommand(0, 1) delivers the intent with flags 0 and start id 1, as a first
				// start would.
				Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service)
						.create().startCommand(0, 1);
			}
			// The real sleep gives background threads time to make progress between looper idles.
			Thread.sleep(20);
		}
		return ad;
	}

	private static void print(List<String> requests) {
		for (String request : requests) {
			say("server received " + request);
		}
		// Every call reads all logs under the tag and prints only the items past the logged index.
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AdInstl SDK v1.1.7");
		for (; logged < logs.size(); logged++) {
			say("SDK log: " + logs.get(logged).msg);
		}
	}
}
