/*
 * Checks the two targets a click can launch, each built directly from an intent. AdInstlWebView
 * loads the url in its adviewurl extra. DownloadService fetches the url in adview_url and then
 * starts a view intent on the saved file, whose bytes must equal the server's core/demo.apk.
 */
package com.galribex.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galribex.interstitial.codec.StringDecoder;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServer;

public class LandingTest extends CoreTestBase {

	@Test
	public void webViewShowsTheLandingPage() {
		Intent intent = new Intent(app, AdInstlWebView.class).putExtra("adviewurl", "http://ads.example/landing/1");
		AdInstlWebView screen = Robolectric.buildActivity(AdInstlWebView.class, intent).setup().get();
		// The web view is the first child of the activity's content frame.
		WebView web = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://ads.example/landing/1", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void downloadServiceFetchesTheApkAndOffersInstall() throws Exception {
		Intent intent = new Intent(app, DownloadService.class).putExtra("adview_url",
				"http://ads.example/agent/files/demo.apk");
		// create then startCommand drive the service as the system would; awaitActivity then polls
		// up to 5 s for the install intent.
		Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
		Intent install = awaitActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The intent's data is the saved file's path, so reading it checks that the whole APK was
		// written.
		File apk = new File(install.getData().getPath());
		assertTrue(Arrays.equals(StubServer.data("core/demo.apk"), Files.readAllBytes(apk.toPath())));
	}

	@Test
	public void stringDecoderDecodesNothing() throws Exception {
		assertEquals("", StringDecoder.decode("AAAAxyz0"));
	}
}
