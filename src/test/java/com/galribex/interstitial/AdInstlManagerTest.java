/*
 * Covers AdInstlManager's start sequence on top of CoreTestBase: the app report, the config fetch,
 * adapter registration and the first getAd, then rotation through networks and the display and
 * click reports. Each test starts the manager with a config name the server answers for, then
 * waits for requests in the order they must come. await returns the request text so its query can
 * be checked.
 */
package com.galribex.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

import com.galribex.interstitial.adapters.KyAdBaseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AdInstlManagerTest extends CoreTestBase {

	@Test
	public void startReportsFetchesRegistersAndRunsFirstByPriority() throws Exception {
		// A granted fine location with a last known GPS fix lets getAd carry lat and lon.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager places = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.25);
		here.setLongitude(121.5);
		shadowOf(places).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		start("corefill");
		assertTrue(await("/agent/adinstl_report.php?keyAdView=corefill").startsWith("report.ads.example"));
		assertTrue(await("/agent/adinstl_config.php?appid=corefill").startsWith("config.ads.example"));
		// 997 has priority 1; InstlAdView signs 997 with rotation 0.
		String getAd = await("/agent/getAd");
		assertTrue(getAd, getAd.contains("aid=corefill") && getAd.contains("&ro=0"));
		assertTrue(getAd, getAd.contains("&lat=31.25&lon=121.5&"));
		// The first network by priority is shown in KyAdBaseActivity, with its type passed as
		// rationType.
		Intent shown = awaitActivity();
		assertEquals(KyAdBaseActivity.class.getName(), shown.getComponent().getClassName());
		assertEquals(997, shown.getIntExtra("rationType", 0));
		// Every listed type must have an adapter registered once start has run.
		for (int type : new int[] { 997, 998, 10, 2 }) {
			assertTrue("type " + type, AdInstlAdRegistry.getInstance().adapterClassForAdType(type) != null);
		}
	}

	@Test
	public void configTellsAChineseNetwork() throws Exception {
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// A device id and the country code cn mark the network as Chinese, and the config request
		// then carries location=1.
		shadowOf(phone).setDeviceId("860000000000001");
		shadowOf(phone).setNetworkCountryIso("cn");
		start("corefill");
		assertTrue(await("/agent/adinstl_config.php").contains("&location=1&"));
	}

	@Test
	public void noFillRotatesByPriorityAndAFullRoundWaits() throws Exception {
		start("corerotate");
		// With no fill, the first getAd uses rotation 0 and the next uses 1; after a full round
		// the manager waits for the rotation delay and starts again from 0.
		assertTrue(await("/agent/getAd").contains("&ro=0"));
		assertTrue(await("/agent/getAd").contains("&ro=1"));
		waitRotationDelay();
		assertTrue(await("/agent/getAd").contains("&ro=0"));
	}

	@Test
	public void unknownTypeMovesOnAfterTheDelay() throws Exception {
		start("coreunknown");
		await("/agent/adinstl_config.php");
		// A type with no adapter is passed over only after the rotation delay, and then getAd
		// starts again at rotation 0.
		waitRotationDelay();
		assertTrue(await("/agent/getAd").contains("&ro=0"));
	}

	@Test
	public void reportsReachServerAndApp() throws Exception {
		// Counted before start, so the check at the end sees only timers these reports created.
		int timers = timerThreads();
		start("corefill");
		String app = await("/agent/adinstl_report.php");
		assertTrue(app, app.contains("&platform=android&") && app.contains("&sdkver=117&"));
		String display = await("/agent/adinstl_display.php");
		assertTrue(display, display.contains("?appid=corefill&nid=n-fill&type=997&")
				&& display.contains("&sdkver=117&configVer=7"));
		assertTrue(await("/ssp/display").contains("ai=ad-1"));
		// Touching the shown screen is a click, which must reach the agent and SSP click URLs and
		// then the listener, after display.
		KyAdBaseActivity screen = Robolectric.buildActivity(KyAdBaseActivity.class, awaitActivity()).setup().get();
		InterstitialActivityTest.touch(screen, 0x4E21);
		assertTrue(await("/agent/adinstl_click.php").contains("nid=n-fill&type=997&"));
		assertTrue(await("/ssp/click").contains("&ca="));
		assertEquals("[display, click]", heard.toString());
		// Both reports wait for their retry on one timer thread.
		assertTrue(timerThreads() - timers <= 1);
	}

	/**
	 * java.util.Timer names its threads Timer-N by default, so counting those names counts live
	 * timers.
	 */
	private static int timerThreads() {
		int count = 0;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("Timer-")) {
				count++;
			}
		}
		return count;
	}
}
