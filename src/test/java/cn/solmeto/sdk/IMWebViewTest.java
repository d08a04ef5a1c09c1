/*
 * Drives IMWebView inside a Robolectric activity the way an ad's JavaScript would. It calls the
 * bridge objects the view registers, then reads the last URL the shadow web view loaded, which is
 * where every JavaScript reply ends up. setUp puts the view in a 300×200 FrameLayout so that close
 * can be checked against those sizes. js() must run after each bridge call because the replies are
 * posted to the main looper. A test proves that nothing was sent by loading about:blank first and
 * then seeing that it is still the last URL.
 */
package cn.solmeto.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import cn.solmeto.sdk.controller.LMCtrMgr;
import cn.solmeto.sdk.controller.LMDisplayController;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class IMWebViewTest {
	Activity activity;
	IMWebView web;
	ShadowWebView shadow;
	/**
	 * The display bridge, fetched from the shadow under the name the page uses; the tests call it
	 * directly in place of page script.
	 */
	LMDisplayController display;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		web = new IMWebView(activity, "unit1");
		FrameLayout parent = new FrameLayout(activity);
		// These 300×200 params are the default size that close must bring back after expand or
		// resize.
		parent.addView(web, new FrameLayout.LayoutParams(300, 200));
		activity.setContentView(parent);
		shadow = shadowOf(web);
		display = (LMDisplayController) shadow.getJavascriptInterface("LMDisplayControllerBridge");
	}

	/** Runs the posted bridge calls; returns the last JavaScript the page received. */
	String js() {
		// Bridge calls post their work to the main thread, so without idling the last loaded URL
		// would still be the previous one.
		shadowOf(Looper.getMainLooper()).idle();
		return shadow.getLastLoadedUrl();
	}

	@Test
	public void bridgeAsTheAdCallsIt() throws Exception {
		File conf = new File(FileUtil.getAppDataPath(activity, "unit1"), "conf.data");
		conf.getParentFile().mkdirs();
		FileWriter w = new FileWriter(conf);
		w.write("{\"server\":{\"fw\":\"fw\"},\"interval\":30}");
		w.close();
		web.setLmmobView(new SolmetoView(activity, "unit1", new Hashtable<String, String>()));
		web.setInitJSAble(true);
		// With a SolmetoView attached and init enabled, finishing the page load makes the view
		// send its first fireChangeEvent with the state, network, config and ad unit id.
		shadow.getWebViewClient().onPageFinished(web, "file:///index.html");
		String init = js();
		assertTrue(init, init.startsWith("javascript:window.immobview.fireChangeEvent({ state: 'default', network: '"));
		assertTrue(init, init.contains("'interval':30") && init.contains("\"ADUnitID\":\"unit1\""));

		LMCtrMgr mgr = (LMCtrMgr) shadow.getJavascriptInterface("LMCtrMgrBridge");
		assertEquals("default", mgr.getState());
		ShadowActivity sa = shadowOf(activity);
		mgr.open("fw://page.html", false);
		js();
		Intent in = sa.getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), in.getComponent().getClassName());
		assertEquals("file://" + FileUtil.getAppDataPath(activity, "unit1") + "/page.html", in.getStringExtra("url"));
		// With true the link leaves for whatever handles ACTION_VIEW, so the started intent
		// carries the URL as its data.
		mgr.open("http://ads.example/x", true);
		js();
		assertEquals("http://ads.example/x", sa.getNextStartedActivity().getDataString());

		// An sms request answers through the named callback cb with its action and a result, and
		// opens smsto: with the recipient.
		mgr.request("{\"action\":\"sms\",\"to\":\"10086\",\"body\":\"hi\"}", "cb");
		assertEquals("javascript:cb({\"action\":\"sms\",\"result\":true});", js());
		assertEquals("smsto:10086", sa.getNextStartedActivity().getDataString());
		// The client takes over mailto links: it returns true and starts ACTION_SEND with the
		// subject taken from the query.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "mailto:a@ads.example?subject=Hi"));
		in = sa.getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, in.getAction());
		assertEquals("Hi", in.getStringExtra(Intent.EXTRA_SUBJECT));
		mgr.openMap("geo:0,0?q=Beijing", true);
		assertEquals("geo:0,0?q=Beijing", sa.getNextStartedActivity().getDataString());

		// A connectivity broadcast produces a network event only while networkChange is active.
		mgr.activate("networkChange");
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(js().startsWith("javascript:window.immobview.fireChangeEvent({ network: '"));
		mgr.deactivate("networkChange");
		// about:blank is a marker: if the broadcast after deactivate had sent any JavaScript, js()
		// would no longer return it.
		web.loadUrl("about:blank");
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals("about:blank", js());
	}

	@Test
	public void expandResizeCloseHideShow() {
		// Expand and resize take dp sizes and convert them with the density, rounding; at density
		// 1.5, for example, 320 becomes 480 pixels.
		float d = Devices.density;
		display.expand(null, 320, 480);
		assertTrue(js().contains("state: 'expanded'"));
		assertEquals(ViewState.EXPANDED, web.getViewState());
		assertEquals(Math.round(320 * d), web.getLayoutParams().width);
		// Closing from expanded or resized returns the view to default and restores the 300×200
		// params.
		display.close();
		assertTrue(js().contains("state: 'default'"));
		assertEquals(300, web.getLayoutParams().width);

		display.resize(100, 50);
		assertTrue(js().contains("state: 'resized'"));
		assertEquals(Math.round(50 * d), web.getLayoutParams().height);
		display.close();
		js();
		assertEquals(ViewState.DEFAULT, web.getViewState());
		assertEquals(200, web.getLayoutParams().height);

		// Hide and show switch between HIDDEN with GONE and DEFAULT with VISIBLE, leaving the size
		// as it was.
		display.hide();
		js();
		assertEquals(ViewState.HIDDEN, web.getViewState());
		assertEquals(View.GONE, web.getVisibility());
		display.show();
		js();
		assertEquals(ViewState.DEFAULT, web.getViewState());
		assertEquals(View.VISIBLE, web.getVisibility());

		// A close while the view is already in the default state is final: the event says close,
		// isClose becomes true and the view is gone.
		display.close();
		assertTrue(js().contains("state: 'close'"));
		assertTrue(web.isClose());
		assertEquals(View.GONE, web.getVisibility());
	}

	@Test
	public void noBridgesBelowApi17() {
		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is static, so it is restored in finally; otherwise every later test in the run
		// would see API 16.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 16);
		try {
			// A view built while the version reads 16 shows whether its bridges are left out.
			ShadowWebView old = shadowOf(new IMWebView(activity, "unit1"));
			assertNull(old.getJavascriptInterface("LMCtrMgrBridge"));
			assertNull(old.getJavascriptInterface("LMPhoneControllerBridge"));
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}

	@Test
	public void externalOpenWithoutTheBuiltInBrowserLeavesTheApp() {
		final List<String> left = new ArrayList<String>();
		web.setLmadListener(new LMAdListener() {
			public void onAdReceived(SolmetoView v) {}
			public void onFailedToReceiveAd(SolmetoView v, int code) {}
			public void onPresentScreen(SolmetoView v) {}
			public void onDismissScreen(SolmetoView v) {}
			public void onLeaveApplication(SolmetoView v) { left.add("left"); }
		});
		// With activity checks on, starting an intent that no activity resolves throws, so a
		// browser is registered for exactly this URL.
		shadowOf(activity.getApplication()).checkActivities(true);
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "org.browser";
		browser.activityInfo.name = "org.browser.Main";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://ads.example/x")), browser);
		web.open("http://ads.example/x", true);
		js();
		assertEquals("http://ads.example/x", shadowOf(activity).getNextStartedActivity().getDataString());
		// Leaving the app for an outside browser must reach the listener exactly once.
		assertEquals(1, left.size());
	}

	@Test
	public void inPlaceExpandShadesTheBackgroundWithItsOpacity() {
		web.setBackgroundOpacity(0.5f);
		display.expand(null, 320, 480);
		js();
		// An opacity of 0.5 shades the parent black with alpha 0x7F: 0.5 × 255 is 127.5, and the
		// expected 127 shows the fraction is cut off.
		assertEquals(0x7F000000, ((ColorDrawable) ((View) web.getParent()).getBackground()).getColor());
	}

	@Test
	public void expandToUrlAndCloseIt() {
		// Expanding to a URL builds a second IMWebView for it, which stays GONE until its page
		// finishes loading.
		display.expand("http://ads.example/big.html", 320, 480);
		js();
		IMWebView big = web.getNewWebView();
		assertEquals(ViewState.EXPANDED, web.getViewState());
		assertEquals("http://ads.example/big.html", shadowOf(big).getLastLoadedUrl());
		assertEquals(View.GONE, big.getVisibility());
		shadowOf(big).getWebViewClient().onPageFinished(big, "http://ads.example/big.html");
		assertEquals(View.VISIBLE, big.getVisibility());

		// Closing the second view removes it from its parent and puts the first back to DEFAULT as
		// the only child of its FrameLayout.
		big.close();
		js();
		assertNull(big.getParent());
		assertEquals(ViewState.DEFAULT, web.getViewState());
		assertEquals(1, ((FrameLayout) web.getParent()).getChildCount());
	}

	@Test
	public void locationAndShakeListeners() {
		LMCtrMgr mgr = (LMCtrMgr) shadow.getJavascriptInterface("LMCtrMgrBridge");
		// The location listener needs fine location, so that permission is granted before
		// activating.
		shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		mgr.activate("locationChange");
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(39.9);
		loc.setLongitude(116.4);
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
		assertTrue(js(), js().contains("location: { lat: 39.9, lon: 116.4"));

		SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(acc);
		mgr.activate("shake");
		// Marker for the first reading, which is only gravity (magnitude 9.8) and must send
		// nothing.
		web.loadUrl("about:blank");
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] {0, 0, 9.8f}).setTimestamp(2000000000L).build());
		assertEquals("about:blank", js());
		// One second later (the timestamps are in nanoseconds), a reading of magnitude about 26.9,
		// from √(20² + 15² + 9.8²), counts as a shake.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] {20, 15, 9.8f}).setTimestamp(3000000000L).build());
		assertEquals("javascript:window.immobview.fireChangeEvent({ shake: true });", js());
		mgr.deactivate("shake");
		// Deactivating shake must unregister the sensor listener completely.
		assertTrue(shadowOf(sm).getListeners().isEmpty());
	}
}
