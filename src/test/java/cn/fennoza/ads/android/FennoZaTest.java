/*
 * Robolectric tests that drive the FennoZa ad view and adapter against a stub web server. They
 * check what the page's JavaScript bridge receives and what the host app sees. showAd gives each
 * bridge test a freshly loaded 320x480 ad view in the host activity. The fill tests follow one
 * request from the network call through the display and click reports to the listener events
 * collected in heard. The video player is a single per-process instance, so tests that use it
 * release it before ending.
 */
package cn.fennoza.ads.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import java.time.Duration;

import com.galribex.interstitial.CoreTestBase;
import com.galribex.interstitial.adapters.FennoZaAdapter;
import com.galribex.interstitial.d.AdItem;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

public class FennoZaTest extends CoreTestBase {

	private static final String PAGE = "http://vendor.stub.example/fennoza/page/ad.html";

	/**
	 * Idling the main looper first lets posted loads and bridge callbacks run. The returned URL is
	 * then the latest page or javascript: call the view was given, not an earlier one.
	 */
	private static String js(WebView webView) {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(webView).getLastLoadedUrl();
	}

	private AdExpandView showAd() {
		SMAdManager.setApplicationId(host, "fz-app");
		AdExpandView view = new AdExpandView(host, new AdWebView(host));
		host.setContentView(view);
		// Loads PAGE at 320x480 in the default state; the bridge tests below compare their sizes
		// with these two numbers.
		view.loadContent(PAGE, 320, 480, null, 1, null, null, null, null, 0, 1);
		assertEquals(PAGE, js(view.webView));
		return view;
	}

	@Test
	public void fillShowsTheAdReportsItsClickAndItsDismiss() throws Exception {
		start("fennoza");
		// The ad request carries the app id and slot from the fennoza configuration, and the
		// display report must carry type 9.
		assertTrue(await("/fennoza/ad?app=fz-app&slot=fz-slot").startsWith("vendor.stub.example"));
		assertTrue(await("/agent/adinstl_display.php").contains("&type=9&"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog's content holds a frame whose first child is the ad view and whose second
		// child is the button clicked at the end.
		ViewGroup frame = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		AdExpandView view = (AdExpandView) frame.getChildAt(0);
		assertTrue(dialog.isShowing() && view.isShown());
		assertEquals(PAGE, js(view.webView));
		// Finishing the page load is what makes the bridge announce the default state.
		shadowOf(view.webView).getWebViewClient().onPageFinished(view.webView, PAGE);
		assertTrue(js(view.webView).contains("state: 'default'"));
		// A video that the page places at (10, 20) lands there, on the dialog that shows the ad
		view.playVideo("v.mp4", true, true, true, false, false, new int[] { 10, 20, 100, 50 }, null, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame: the layer is laid out
		VideoManager player = VideoManager.getInstance(host);
		int[] page = new int[2], video = new int[2];
		view.webView.getLocationOnScreen(page);
		player.getLocationOnScreen(video);
		// Placement is relative to the WebView's screen position: with the page at (0, 50) the
		// player would sit at (10, 70).
		assertEquals((page[0] + 10) + "," + (page[1] + 20), video[0] + "," + video[1]);
		// The player's root is the dialog's decor view, so it is attached to the dialog's window
		// and not to the activity's.
		assertSame(dialog.getWindow().getDecorView(), player.getRootView());
		shadowOf(player).getOnCompletionListener().onCompletion(null);
		// The ad's "Visit" button: an in-app browser, the click report and the ad's click tracker
		view.open("http://vendor.stub.example/fennoza/landing", true, true, true);
		// The click is reported with the same type 9, and the network's tracker gets a click event
		// with a dwell value.
		assertTrue(await("/agent/adinstl_click.php").contains("&type=9&"));
		await("/fennoza/track?slot=fz-slot&event=click&dwell=");
		ExpandDialog browser = (ExpandDialog) ShadowDialog.getLatestDialog();
		assertEquals("http://vendor.stub.example/fennoza/landing", js(browser.webView));
		browser.dismiss();
		((Button) frame.getChildAt(1)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Clicking the frame's second child dismisses the ad, and the listener must have heard
		// both the click and the dismiss.
		assertTrue(heard.toString(), heard.contains("click") && heard.contains("dismiss"));
	}

	@Test
	public void noFillRotatesToTheNextNetwork() throws Exception {
		start("fennozanofill");
		await("/fennoza/ad?app=fz-app&slot=fz-empty");
		// An empty slot makes the SDK ask for the next network, with the no-fill network named as
		// aid, while the listener hears nothing.
		assertTrue(await("/agent/getAd").contains("aid=fennozanofill"));
		assertTrue(heard.isEmpty());
	}

	@Test
	public void noFillAfterTheManagerIsCollectedDoesNotCrash() throws Exception {
		FennoZaAdapter adapter = new FennoZaAdapter();
		// The test passes if the posted no-fill answer runs without throwing even though the
		// adapter was given no manager to report to.
		adapter.initAdapter(start("fennozanofill"), null);
		AdItem ration = new AdItem();
		ration.key = "fz-app";
		ration.key2 = "fz-gone";
		adapter.setParamters(null, ration); // all the weak reference holds once the manager is collected
		adapter.handleAd();
		await("/fennoza/ad?app=fz-app&slot=fz-gone");
		settle(); // the no fill answer is posted when the request's thread ends
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bridgeCallsReachTheViewAndThePage() throws Exception {
		AdExpandView view = showAd();
		WebView web = view.webView;
		view.resize(200, 100);
		// Each bridge call ends with a javascript: call reporting the new size and state, and
		// resize also sets the view's layout width.
		assertTrue(js(web).contains("width: 200, height: 100},state: 'resized'"));
		assertEquals(200, view.getLayoutParams().width);
		view.close();
		assertTrue(js(web).contains("width: 320, height: 480},state: 'default'"));
		assertEquals("320x480", view.getLayoutParams().width + "x" + web.getLayoutParams().height);
		view.hide();
		// Hide and show switch the WebView's visibility and report the hidden and default states.
		assertTrue(js(web).contains("'hidden'") && web.getVisibility() == View.INVISIBLE);
		view.show();
		assertTrue(js(web).contains("'default'") && web.getVisibility() == View.VISIBLE);
		view.makeCall("(010) 555-0100");
		// Non-digits are dropped from the number: "(010) 555-0100" becomes tel:0105550100.
		assertEquals("tel:0105550100", shadowOf(app).getNextStartedActivity().getDataString());
		view.sendSMS("5550100", "hi");
		assertEquals("hi", shadowOf(app).getNextStartedActivity().getStringExtra("sms_body"));
		view.sendMail("a@b.example", "s", "b");
		assertEquals("mailto:a@b.example", shadowOf(app).getNextStartedActivity().getDataString());
		view.createEvent("2026-12-24 18:00", "t", "b", null, null);
		assertEquals("t", shadowOf(app).getNextStartedActivity().getStringExtra("title"));
		view.openMap("http://vendor.stub.example/fennoza/landing?map", true);
		shadowOf(Looper.getMainLooper()).idle();
		// The map opens in an ExpandDialog whose WebView loads the given URL.
		assertTrue(js(((ExpandDialog) ShadowDialog.getLatestDialog()).webView).endsWith("?map"));
		view.request("http://vendor.stub.example/fennoza/page/ad.html", "proxy");
		// The proxy request is answered off the main thread, so this waits up to 250 × 20 ms = 5 s
		// for the response event carrying the page's text.
		for (int i = 0; i < 250 && !js(web).contains("FennoZa test ad"); i++) {
			Thread.sleep(20);
		}
		assertTrue(js(web).startsWith("javascript:window.srmaibridge.fireResponseEvent("));
		SensorManager sensors = (SensorManager) host.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(sensor);
		view.activate("shake");
		// With an accelerometer registered and shake activated, one reading of (0, 0, 20) under
		// these properties fires the shake event.
		view.setShakeProperties(5, 0);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] { 0, 0, 20 }).build());
		assertEquals("javascript:window.srmaibridge.fireShakeEvent()", js(web));
		view.deactivate("shake");
		// Deactivating shake removes the listener from the sensor manager.
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	@Test
	public void expandFillsTheScreenInADialogOrOpensALayerAndCloseCollapses() throws Exception {
		AdExpandView view = showAd();
		// A 400x150 expand at (10, 20) opens a layer in the activity, with its background taken
		// from the third argument.
		view.expand("{\"x\":10,\"y\":20,\"width\":400,\"height\":150}", null, "{\"useBackground\":true,\"backgroundColor\":\"#ff0000\",\"backgroundOpacity\":1}");
		assertTrue(js(view.webView).contains("width: 400, height: 150},state: 'expanded'"));
		// Too wide for the portrait screen: the layer turns it to landscape
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.getRequestedOrientation());
		// While expanded the WebView lives in expandContainer, and on close it goes back into the
		// ad view.
		assertSame(view.expandContainer, view.webView.getParent());
		// "#ff0000" at opacity 1 becomes the fully opaque colour 0xFFFF0000.
		assertEquals(0xFFFF0000, ((android.graphics.drawable.ColorDrawable) view.expandContainer.getBackground()).getColor());
		view.useCustomClose(true);
		shadowOf(Looper.getMainLooper()).idle();
		// With a custom close the tagged close button stays in place but shows no text.
		assertEquals("", ((Button) view.expandContainer.findViewWithTag("fennoza_close")).getText().toString());
		view.close();
		// After this close the text has a space before state, unlike after resize, so each string
		// is matched exactly as the view writes it.
		assertTrue(js(view.webView).contains("width: 320, height: 480}, state: 'default'"));
		assertSame(view, view.webView.getParent());
		assertNull(view.expandContainer);
		assertEquals(320, view.webView.getLayoutParams().width);
		// All -1 values mean full screen, which uses expandDialog in its own window instead of a
		// layer. The WebView's root view therefore differs from the ad view's.
		view.expand("{\"x\":-1,\"y\":-1,\"width\":-1,\"height\":-1}", null, "{}");
		assertTrue(js(view.webView).contains("state: 'expanded'"));
		assertTrue(view.expandDialog.isShowing() && view.webView.getRootView() != view.getRootView());
		((Button) view.expandDialog.findViewById(android.R.id.content).findViewWithTag("fennoza_close")).performClick();
		// The close runs through the main looper, after which expandDialog is cleared and the
		// WebView is back in the ad view.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(view.expandDialog);
		assertSame(view, view.webView.getParent());
	}

	@Test
	public void anExpandWithBadPropertiesLeavesTheNextExpandWorking() throws Exception {
		AdExpandView view = showAd();
		// The first expand gets an empty position and properties that are not JSON. The
		// full-screen expand after it must still open and close.
		view.expand("{}", null, "not json");
		view.expand("{\"x\":-1,\"y\":-1,\"width\":-1,\"height\":-1}", null, "{}");
		assertTrue(js(view.webView).contains("state: 'expanded'"));
		view.close();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(view.expandDialog);
	}

	@Test
	public void badUrlAndBadNumberRaiseErrorEvents() throws Exception {
		AdExpandView view = showAd();
		// An unparsable URL fires an error event naming open and leaves opening false.
		view.open("not a url", true, true, true);
		assertEquals("javascript:window.srmaibridge.fireErrorEvent(\"Invalid url\", \"open\")", js(view.webView));
		assertTrue(!view.opening);
		view.makeCall("call me");
		assertEquals("javascript:window.srmaibridge.fireErrorEvent(\"Bad Phone Number\", \"makeCall\")", js(view.webView));
		// A number with no digits fires an error event and starts no activity.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void theVideoPlayerHasOneOwnerAtATime() throws Exception {
		AdExpandView first = showAd();
		AdExpandView second = new AdExpandView(host, new AdWebView(host));
		int[] fullScreen = { -1, -1, -1, -1 };
		VideoManager player = VideoManager.getInstance(host);
		// A relative path is resolved against the page's URL, so a.mp3 plays from the page's
		// directory.
		first.playAudio("a.mp3", false, true, false, fullScreen, null, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PAGE.replace("ad.html", "a.mp3"), shadowOf(player).getVideoURIString());
		// Active type 1 is audio, 2 a playing video and 0 no owner, as the assertions below show.
		assertEquals(1, VideoManager.getActiveType());
		first.playAudioOperate("stop");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, VideoManager.getActiveType());
		first.playVideo("http://vendor.stub.example/v.mp4", false, true, true, false, false, fullScreen, null, null);
		assertTrue(js(first.webView).contains("videoState: 'prepared'"));
		// The prepared video claims the player for the first WebView, so the second view's request
		// is refused with a busy error.
		assertTrue(player.isOwnedBy(first.webView));
		second.playVideo("http://vendor.stub.example/v.mp4", false, true, true, false, false, fullScreen, null, null);
		assertTrue(js(second.webView).contains("fireErrorEvent(\"Player is busy"));
		// Expanding plays the pending video over the ad; pausing it goes through the same player
		first.expand("{\"x\":-1,\"y\":-1,\"width\":-1,\"height\":-1}", null, "{}");
		assertTrue(js(first.webView).contains("videoState: 'playing'"));
		assertEquals(2, VideoManager.getActiveType());
		first.playVideoOperate("pause");
		assertTrue(js(first.webView).contains("videoState: 'paused'"));
		// Completing the video clears the active type and closes the expand dialog.
		shadowOf(player).getOnCompletionListener().onCompletion(null);
		js(first.webView);
		assertEquals(0, VideoManager.getActiveType());
		assertNull(first.expandDialog);
		// A video at a position plays over the activity, x to the left and y to the top
		first.playVideo("v.mp4", true, true, true, false, false, new int[] { 10, 20, 100, 50 }, null, null);
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup.MarginLayoutParams at = (ViewGroup.MarginLayoutParams) player.getLayoutParams();
		// The rectangle's x, y and width become the player's left margin, top margin and width,
		// and the ad view is hidden while the video plays.
		assertEquals("10,20,100", at.leftMargin + "," + at.topMargin + "," + at.width);
		assertEquals(View.INVISIBLE, first.getVisibility());
		shadowOf(player).getOnCompletionListener().onCompletion(null);
		assertEquals(View.VISIBLE, first.getVisibility());
		// Once the first view's video has ended, the second view can claim the player.
		second.playVideo("http://vendor.stub.example/v.mp4", false, true, true, false, false, fullScreen, null, null);
		assertTrue(js(second.webView).contains("videoState: 'prepared'"));
		// the player is one for the process: free it for the other tests
		second.playVideoOperate("stop");
		shadowOf(Looper.getMainLooper()).idle();
	}
}
