/*
 * After start with the corefill or corebid app key, the manager starts an activity whose intent
 * the test replays into KyAdBaseActivity. Touches on that screen's views are then checked for what
 * they launch and what they report to StubServer. AdFillActivity is checked separately: it shows
 * AdFillAdapter.adFillView and closes only through that view's button.
 */
package com.galribex.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galribex.interstitial.ad.InstlAdView;
import com.galribex.interstitial.adapters.AdFillActivity;
import com.galribex.interstitial.adapters.AdFillAdapter;
import com.galribex.interstitial.adapters.KyAdBaseActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;

public class InterstitialActivityTest extends CoreTestBase {

	/**
	 * Only a down event is dispatched, with no up; the assertions after each call rely on that
	 * alone triggering the view.
	 */
	static void touch(Activity activity, int id) {
		activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 120, 0));
	}

	/**
	 * Robolectric records a started intent without launching anything, so the test builds and
	 * fully sets up the activity from it here.
	 */
	private KyAdBaseActivity show(Intent intent) {
		return Robolectric.buildActivity(KyAdBaseActivity.class, intent).setup().get();
	}

	@Test
	public void adFillShowsImageWithCloseAndOpensLinkInApp() throws Exception {
		start("corefill");
		// The image request is matched before the screen is shown, and the recorded request begins
		// with the ads.example host.
		assertTrue(await("/agent/files/ad_instl.png").startsWith("ads.example"));
		KyAdBaseActivity screen = show(awaitActivity());
		View ad = screen.findViewById(0x4E21);
		// Reads the view's private bitmap field by reflection; a width of 300 shows the downloaded
		// image was decoded and set.
		Field image = ad.getClass().getDeclaredField("bitmap");
		image.setAccessible(true);
		assertEquals(300, ((Bitmap) image.get(ad)).getWidth());
		assertNotNull(screen.findViewById(0x4E22).getBackground());
		touch(screen, 0x4E21);
		Intent web = awaitActivity();
		assertEquals(AdInstlWebView.class.getName(), web.getComponent().getClassName());
		assertEquals("http://ads.example/landing/1", web.getStringExtra("adviewurl"));
		// Back returns false and leaves the screen open; only the touch on 0x4E22 below finishes
		// it.
		assertFalse(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(screen.isFinishing());
		touch(screen, 0x4E22);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void adViewBidDownloadsAndPingsMonitor() throws Exception {
		start("corebid");
		Intent intent = awaitActivity();
		assertEquals(998, intent.getIntExtra("rationType", 0));
		// A monitor ping with e=s arrives before any touch, and one with e=c only after the touch
		// on 0x4E21.
		assertTrue(await("/agent/mon?e=s").startsWith("ads.example"));
		touch(show(intent), 0x4E21);
		assertTrue(await("/agent/mon?e=c").startsWith("ads.example"));
		// For this ad a click starts DownloadService with the APK url rather than an activity.
		Intent download = shadowOf(app).getNextStartedService();
		assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
		assertEquals("http://ads.example/agent/files/demo.apk", download.getStringExtra("adview_url"));
	}

	@Test
	public void clickRoutesByActAndRationType() throws Exception {
		start("corebid");
		Intent intent = awaitActivity();
		// The same intent object is reused: putExtra overwrites act and then rationType in place.
		// So the second show has act 0, and the third has act 0 with rationType 997.
		touch(show(intent.putExtra("act", 1)), 0x4E21);
		assertEquals(AdInstlWebView.class.getName(), awaitActivity().getComponent().getClassName());
		touch(show(intent.putExtra("act", 0)), 0x4E21);
		// With act 0 and the bid's own rationType, the click starts neither an activity nor a
		// service.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(shadowOf(app).getNextStartedService());
		// AdFill (997) opens the link itself: an APK goes to the download service.
		touch(show(intent.putExtra("rationType", 997)), 0x4E21);
		assertEquals("http://ads.example/agent/files/demo.apk",
				shadowOf(app).getNextStartedService().getStringExtra("adview_url"));
	}

	@Test
	public void adFillActivityShowsTheViewAndClosesByItsButtonOnly() throws Exception {
		start("corefill");
		awaitActivity();
		// Static view left by AdFillAdapter after the corefill start; the activity must add this
		// very instance as its content.
		View view = AdFillAdapter.adFillView;
		AdFillActivity screen = Robolectric.buildActivity(AdFillActivity.class).setup().get();
		assertEquals(view, ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0));
		assertFalse(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(screen.isFinishing());
		// Clicking the view's child with id 10005 is what finishes the activity; back did not.
		view.findViewById(10005).performClick();
		assertTrue(screen.isFinishing());
		// Off its window the view drops what its loading thread still posts.
		((ViewGroup) view.getParent()).removeView(view);
		((InstlAdView) view).postMessage(1, "GET_AD_FAILED");
	}
}
