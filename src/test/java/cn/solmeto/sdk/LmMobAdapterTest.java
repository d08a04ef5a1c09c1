/*
 * Runs the LmMob interstitial adapter end to end on top of CoreTestBase. After start, runLmMob
 * plays Android's part: it builds the LmMobActivity the adapter asked for and feeds each
 * DownloadService start to one shared service, waiting for each expected request to reach the
 * server. The tests then search the activity's view tree with find to click the ad and its close
 * button, and check the reports and listener events that follow.
 */
package cn.solmeto.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.solmeto.sdk.net.DownloadService;

import com.galribex.interstitial.AdInstlReportManager;
import com.galribex.interstitial.CoreTestBase;
import com.galribex.interstitial.adapters.LmMobActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

public class LmMobAdapterTest extends CoreTestBase {

	/** The app's one DownloadService, created by its first start. */
	private ServiceController<DownloadService> service;

	/** Does Android's part: runs the LmMobActivity the adapter started and each start of DownloadService. */
	private ActivityController<LmMobActivity> runLmMob(String adUnit, String... requests) throws Exception {
		// The adapter must have started LmMobActivity with the ad unit under key.
		Intent intent = awaitActivity();
		assertEquals(LmMobActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(adUnit, intent.getStringExtra("key"));
		ActivityController<LmMobActivity> activity = Robolectric.buildActivity(LmMobActivity.class, intent).setup();
		if (service == null) {
			service = Robolectric.buildService(DownloadService.class).create();
		}
		for (String request : requests) {
			Intent start = null;
			// Polls up to 250 times with 20 ms sleeps, about five seconds, idling the main looper
			// each time, since the start may only come after main-thread work runs.
			for (int i = 0; i < 250 && (start = shadowOf(app).getNextStartedService()) == null; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			// Each start is run, and its request, with the ad unit appended, must reach the server
			// before the next start is looked for.
			service.withIntent(start).startCommand(0, 1);
			await(request + "?adunitid=" + adUnit);
		}
		return activity;
	}

	/**
	 * Depth-first search that returns the first view of the type, the root included, or null when
	 * there is none.
	 */
	private static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void lmMobShowsFrameworkReportsImpressionAndDismissesTwice() throws Exception {
		start("lmmob");
		ActivityController<LmMobActivity> first = runLmMob("lmmob-demo", "fw.sdk.example /getfw", "adserving.sdk.example /querystat");
		LmMobActivity activity = first.get();
		await("/agent/adinstl_display.php");
		// The framework was unpacked into the ad unit's data directory that fw:// urls map to.
		String dir = FileUtil.getAppDataPath(activity, "lmmob-demo");
		assertTrue(FileUtil.readFileText(dir + "/index.html").contains("LmMob ad"));
		assertTrue(heard.contains("display"));
		// A click in the ad opens its link in the in-app browser and is reported.
		find(activity.getWindow().getDecorView(), IMWebView.class).open("http://ads.example/landing/1");
		assertTrue(await("/agent/adinstl_click.php").contains("type=14"));
		assertTrue(heard.contains("click"));
		assertEquals(BrowserActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// The first Button found is the close control; clicking it finishes the activity and
		// reports dismiss.
		find(activity.getWindow().getDecorView(), Button.class).performClick();
		assertTrue(activity.isFinishing());
		assertTrue(heard.contains("dismiss"));
		first.pause().stop().destroy();
		// A second LmMob ad in the same process goes through the same service like the first
		start("lmmob");
		runLmMob("lmmob-demo", "fw.sdk.example /getfw", "adserving.sdk.example /querystat");
		await("/agent/adinstl_display.php");
	}

	@Test
	public void lmMobWithoutAdRotatesToNextNetwork() throws Exception {
		start("lmmobrotate");
		LmMobActivity activity = runLmMob("lmmob-none", "fw.sdk.example /getfw").get();
		// lmmob-none brings no ad, so the manager must ask getAd for the next network, and the
		// activity finishes without ever adding a close button.
		assertTrue(await("/agent/getAd").contains("aid=lmmobrotate"));
		assertTrue(find(activity.getWindow().getDecorView(), Button.class) == null);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void lmMobFailureAndDismissOutliveACollectedManager() {
		// The weak reference, as it holds nothing once the app's manager is collected.
		AdInstlReportManager.getInstance().setAdInstlManager(null);
		// With no manager left, failure and dismiss must still finish the activity without
		// throwing.
		LmMobActivity activity = Robolectric.buildActivity(LmMobActivity.class, new Intent().putExtra("key", "lmmob-none")).setup().get();
		activity.onFailedToReceiveAd(null, 0);
		activity.onDismissScreen(null);
		assertTrue(activity.isFinishing());
	}
}
