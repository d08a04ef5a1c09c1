/*
 * Robolectric tests of DownloadService against a stub server, covering resume, queueing, retries,
 * failure reports and framework requests. The download helper builds an intent naming the target
 * directory and file, and state reads a package's stored record from InstallInfoStore. The tests
 * see state 3 after a finished download, 4 after a failure, and 0 while a refused connection is
 * still being retried. setUp runs the support setup and DownloadService.clearRubish before each
 * test.
 */
package cn.solmeto.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import cn.solmeto.sdk.net.DownloadService;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
	private Application app;
	private File dir;

	@Before
	public void setUp() throws Exception {
		LmTestSupport.setUp();
		app = RuntimeEnvironment.getApplication();
		dir = new File(app.getCacheDir(), "apk");
		DownloadService.clearRubish();
	}

	private Intent download(String packageName, String url) {
		Intent intent = new Intent(app, DownloadService.class);
		// The directory is passed with a trailing slash and the file name as the package plus
		// .apk, e.g. com.example.game.apk.
		SolmetoView.setPropertity(intent, url, 0, null, "GET", "requestDownload", dir.getPath() + "/", packageName + ".apk");
		intent.putExtra("packageName", packageName);
		intent.putExtra("adunitid", "u19");
		return intent;
	}

	private int state(String packageName) {
		return InstallInfoStore.getInstance(app).queryByPackageName(packageName).getState();
	}

	@Test
	public void downloadResumesRecordsAndOffersTheApk() throws Exception {
		byte[] apk = StubServer.data("lmmob/apk/game.apk");
		dir.mkdirs();
		// A .tmp file holding the first 1000 bytes stands for an interrupted download. The
		// finished file equals the whole apk only if the rest is added to those bytes.
		FileOutputStream part = new FileOutputStream(new File(dir, "com.example.game.apk.tmp"));
		part.write(apk, 0, 1000);
		part.close();
		Robolectric.buildService(DownloadService.class, download("com.example.game", "http://fw.sdk.example/apk/game.apk"))
				.create().startCommand(0, 1);
		LmTestSupport.idle();
		assertArrayEquals(apk, Files.readAllBytes(new File(dir, "com.example.game.apk").toPath()));
		assertEquals(3, DownloadService.queryIsDownloadBy(app, "com.example.game"));
		// After the download the service starts an activity for the apk's MIME type.
		assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
	}

	@Test
	public void queueRefusesADuplicateAndRunsTheNext() throws Exception {
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		service.onStartCommand(download("com.example.game", "http://fw.sdk.example/apk/game.apk"), 0, 1);
		// The same package requested twice is refused with the queue-exists message, while a
		// different package still joins the queue.
		service.onStartCommand(download("com.example.game", "http://fw.sdk.example/apk/game.apk"), 0, 2);
		assertEquals(MessageTable.getMessage(Locale.getDefault().getLanguage(), "messagedata_queen_existed"),
				ShadowToast.getTextOfLatestToast());
		service.onStartCommand(download("com.example.reader", "http://fw.sdk.example/apk/game.apk"), 0, 3);
		// The second download is reported as 2 while the first one runs, and as -1 once both have
		// finished.
		assertEquals(2, DownloadService.queryIsCurrentDownload(app, "com.example.reader"));
		LmTestSupport.idle();
		assertEquals(3, state("com.example.game"));
		assertEquals(3, state("com.example.reader"));
		assertEquals(-1, DownloadService.queryIsCurrentDownload(app, "com.example.reader"));
	}

	@Test
	public void refusedConnectionIsRetriedThreeTimesThenFails() {
		// nothing listens on port 1
		Robolectric.buildService(DownloadService.class, download("com.example.game", "http://fw.sdk.example:1/apk/game.apk"))
				.create().startCommand(0, 1);
		LmTestSupport.idle();
		// The state is still 0 after 31 seconds and 4 after 46, with a single toast for the final
		// failure.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals(0, state("com.example.game"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertEquals(4, state("com.example.game"));
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void missingFileFailsAtOnceAndBroadcastsTheState() {
		// A file the stub does not serve fails without retries: state 4, a toast, and a failed
		// broadcast for ad unit u19 carrying state 4.
		Robolectric.buildService(DownloadService.class, download("com.example.none", "http://fw.sdk.example/apk/none.apk"))
				.create().startCommand(0, 1);
		LmTestSupport.idle();
		assertEquals(4, state("com.example.none"));
		assertEquals("访问路径出错!", ShadowToast.getTextOfLatestToast());
		Intent failed = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals(ResultMessenger.failedAction(app, "u19"), failed.getAction());
		assertEquals(4, failed.getIntExtra("state", 0));
		assertEquals(-1, DownloadService.queryIsCurrentDownload(app, "com.example.none"));
	}

	@Test
	public void wholeAnswerToAResumeRewritesTheFile() throws Exception {
		// the whole apk came but was not renamed: the server answers the range past its end with all of it (200)
		byte[] apk = StubServer.data("lmmob/apk/game.apk");
		dir.mkdirs();
		// The .tmp already holds the whole apk, so the result matches only if the full answer
		// replaces the file instead of being appended to it.
		Files.write(new File(dir, "com.example.game.apk.tmp").toPath(), apk);
		Robolectric.buildService(DownloadService.class, download("com.example.game", "http://fw.sdk.example/apk/game.apk"))
				.create().startCommand(0, 1);
		LmTestSupport.idle();
		assertArrayEquals(apk, Files.readAllBytes(new File(dir, "com.example.game.apk").toPath()));
	}

	@Test
	public void eachFrameworkRequestIsAnsweredForItsAdUnit() {
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		service.onStartCommand(framework("u12a"), 0, 1);
		service.onStartCommand(framework("u12b"), 0, 2);
		LmTestSupport.idle();
		List<String> actions = new ArrayList<String>();
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			actions.add(sent.getAction());
		}
		// Exactly two broadcasts, in request order, each with the failure action for its own ad
		// unit.
		assertEquals(Arrays.asList(ResultMessenger.frameworkFailedAction(app, "u12a"),
				ResultMessenger.frameworkFailedAction(app, "u12b")), actions);
	}

	private Intent framework(String adUnit) {
		Intent intent = new Intent(app, DownloadService.class);
		// Type 2 with the requestFrameWork action, saved as framework.zip under the ad unit's data
		// path.
		SolmetoView.setPropertity(intent, UrlConfig.getFwUrl() + "?adunitid=" + adUnit, 2, null, "GET", "requestFrameWork",
				FileUtil.getAppDataPath(app, adUnit), "framework.zip");
		intent.putExtra("adunitid", adUnit);
		return intent;
	}
}
