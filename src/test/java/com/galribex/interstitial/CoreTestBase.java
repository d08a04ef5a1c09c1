/*
 * Each test runs in the same order: startHost resets the process-wide state and drains StubServer,
 * then the test calls start and polls. Every polling helper (await, awaitActivity,
 * waitRotationDelay) idles the main looper between 20 ms sleeps, so the SDK's background work and
 * the work it posts to the main thread both move on. Requests drained while looking for one part
 * are kept in a shared pending list for later calls. The class is itself the AdInstlInterface
 * whose callbacks are recorded in heard.
 */
package com.galribex.interstitial;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Starts the stand-in server and a host activity, and lets a test wait for the SDK's threads. */
@RunWith(RobolectricTestRunner.class)
public abstract class CoreTestBase implements AdInstlInterface {
	protected Application app;
	protected Activity host;
	/**
	 * Callback names in arrival order; the adapter tests compare its toString with strings such as
	 * [display, click, dismiss].
	 */
	protected final List<String> heard = new ArrayList<String>();
	/**
	 * Requests taken from StubServer but not yet matched by await. They are kept across calls, so
	 * a request drained while looking for another part is still found later, and waitRotationDelay
	 * checks them.
	 */
	private final List<String> requests = new ArrayList<String>();

	@Before
	public void startHost() throws Exception {
		StubServer.start();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// Robolectric's default network has no type name, which no device has: report none instead.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// A fresh report singleton per test, as in a fresh app process.
		Field instance = AdInstlReportManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// Cleared so that static config from an earlier test's app key does not carry into this
		// one.
		AdInstlManager.adInstlConfigManager = null;
		host = Robolectric.buildActivity(Activity.class).setup().get();
		// Discards whatever the server has received so far, so await matches only requests made
		// after this point.
		StubServer.takeReceived();
	}

	/** Lets the SDK's threads finish what this test started (up to 2 s), so none of it reaches the next test. */
	@After
	public void settle() throws Exception {
		// 100 rounds of 20 ms give the 2 s cap. Each round first runs the main looper's due tasks,
		// so work posted there by those threads can run too.
		for (int i = 0; i < 100 && sdkThreadRunning(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private static boolean sdkThreadRunning() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// java.lang.Thread names every thread started without a name Thread-<n>, so this
			// counts all such threads, not only the SDK's.
			if (thread.getName().startsWith("Thread-")) {
				return true;
			}
		}
		return false;
	}

	/** Held as the app holds it: the SDK keeps only weak references to the manager. */
	protected AdInstlManager manager;

	protected AdInstlManager start(String appKey) {
		manager = new AdInstlManager(host, appKey);
		// Set after the manager is built, on the report manager freshly created since startHost,
		// so display, click and dismiss land in heard.
		AdInstlReportManager.getInstance().setInstlInterface(this);
		return manager;
	}

	/** The first request received that contains part, waiting up to 5 s while the main looper runs. */
	protected String await(String part) throws Exception {
		// 250 rounds of 20 ms give the 5 s limit.
		for (int i = 0; i < 250; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			requests.addAll(StubServer.takeReceived());
			for (String request : requests) {
				if (request.contains(part)) {
					// Removal means a request is never returned twice. Returning at once keeps the
					// for-each iterator from failing after the list changed.
					requests.remove(request);
					return request;
				}
			}
			Thread.sleep(20);
		}
		throw new AssertionError("the server never received " + part);
	}

	/** The next activity started, waiting up to 5 s. */
	protected Intent awaitActivity() throws Exception {
		for (int i = 0; i < 250; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// getNextStartedActivity pops the intent, so successive calls return the started
			// activities one by one, in start order.
			Intent intent = shadowOf(app).getNextStartedActivity();
			if (intent != null) {
				return intent;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no activity started");
	}

	/** Waits until the manager holds a delayed rotation, with no ad requested, then lets the delay pass. */
	protected void waitRotationDelay() throws Exception {
		// Idles while the next scheduled task is already due (at or before now), for example due
		// at 1000 ms with now at 1000 ms. The loop stops once the next task lies in the future,
		// for example at 1000 ms plus ROTATE_DELAY.
		for (int i = 0; i < 250 && shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis()
				<= SystemClock.uptimeMillis(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		requests.addAll(StubServer.takeReceived());
		// Fails if any getAd request has arrived, with the pending requests as the message; they
		// stay in the list for later await calls.
		assertFalse(requests.toString(), requests.toString().contains("/agent/getAd"));
		// Advances the looper clock by ROTATE_DELAY and runs the tasks that come due, so the
		// rotation fires without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdInstlManager.ROTATE_DELAY));
	}

	public void onDisplayAd() {
		heard.add("display");
	}

	public void onClickAd() {
		heard.add("click");
	}

	public void onAdDismiss() {
		heard.add("dismiss");
	}
}
