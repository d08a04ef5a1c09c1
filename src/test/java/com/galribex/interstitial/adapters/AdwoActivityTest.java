/*
 * The test starts AdInstlActivity itself, only after the adwo config request has arrived, and the
 * activity then asks the vendor inventory with form=0&type=2. A fill gives display and click
 * reports and closes through the first child of the displayer's column. No fill finishes the
 * activity and makes the manager ask getAd again. With no manager registered, no fill only
 * finishes the activity.
 */
package com.galribex.interstitial.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.galribex.interstitial.AdInstlReportManager;
import com.galribex.interstitial.CoreTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The host starts AdInstlActivity with its "key" once the manager has its config (one AdFill ration, no fill). */
public class AdwoActivityTest extends CoreTestBase {

	private AdInstlActivity startAdwo(String key) throws Exception {
		start("adwo");
		// Waiting for the config request ensures the manager has its config before the activity is
		// built.
		assertTrue(await("/agent/getAd").contains("aid=adwo"));
		Intent intent = new Intent(app, AdInstlActivity.class).putExtra("key", key);
		AdInstlActivity activity = Robolectric.buildActivity(AdInstlActivity.class, intent).setup().get();
		// Returns only once the activity's inventory request has arrived, so each test starts from
		// a requested ad.
		await("network=adwo&key=" + key + "&form=0&type=2");
		return activity;
	}

	private static void touch(AdInstlActivity activity, int action) {
		long now = SystemClock.uptimeMillis();
		// Down and up use the same time stamp at (10, 300) and go through the activity's
		// dispatchTouchEvent, so the view under that point receives them.
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 300, 0));
	}

	@Test
	public void adwoShowsAdReportsImpressionClickAndDismisses() throws Exception {
		AdInstlActivity activity = startAdwo("adwo-demo");
		assertTrue(await("/agent/adinstl_display.php").contains("nid=n-fill"));
		touch(activity, MotionEvent.ACTION_DOWN);
		touch(activity, MotionEvent.ACTION_UP);
		await("/agent/adinstl_click.php");
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// The activity's layout > the displayer's layout > its column: close button, then the ad panel.
		ViewGroup column = (ViewGroup) ((ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getChildAt(0);
		column.getChildAt(0).performClick();
		assertTrue(activity.isFinishing());
		assertEquals("[display, click, dismiss]", heard.toString());
	}

	@Test
	public void adwoWithoutFillFinishesAndRotates() throws Exception {
		AdInstlActivity activity = startAdwo("adwo-none");
		// This is a second getAd for aid=adwo, since startAdwo already took the first; it shows
		// the rotation after no fill.
		assertTrue(await("/agent/getAd").contains("aid=adwo"));
		assertTrue(activity.isFinishing());
		// No display, click or dismiss is reported when nothing was shown.
		assertTrue(heard.isEmpty());
	}

	@Test
	public void adwoWithoutFillAfterTheManagerWasCollectedOnlyFinishes() throws Exception {
		// The weak reference that the SDK holds once the app's manager has been collected.
		AdInstlReportManager.getInstance().setAdInstlManager(null);
		Intent intent = new Intent(app, AdInstlActivity.class).putExtra("key", "adwo-none");
		AdInstlActivity activity = Robolectric.buildActivity(AdInstlActivity.class, intent).setup().get();
		await("network=adwo&key=adwo-none");
		// Finishing follows the inventory answer, so this polls up to 5 s while running the main
		// looper.
		for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(activity.isFinishing());
	}
}
