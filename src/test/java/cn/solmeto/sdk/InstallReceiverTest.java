/*
 * Checks what the SDK does after an app it recorded gets installed. The package-added broadcast is
 * delivered by hand, the service start it causes is run through DownloadService, and the
 * install_info table then shows whether the server accepted the report. The handler field turns
 * each message into one string of what, the response or error, and the package name, so messages
 * meant for the view layer can be compared as text. Every test begins from LmTestSupport.setUp,
 * which gives a fresh store and runs AsyncTasks at once.
 */
package cn.solmeto.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.solmeto.sdk.brocastreceiver.AppChangeBrocastreceiver;
import cn.solmeto.sdk.listener.AdUtilityListener;
import cn.solmeto.sdk.net.DownloadService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallReceiverTest {
	private Application app;
	private final List<String> got = new ArrayList<String>();
	/**
	 * Bound to the main looper, so messages are handled when LmTestSupport.idle runs. The middle
	 * part is responseContent, else error; with neither it prints null, as in 100022 null
	 * com.example.other.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			String text = msg.getData().getString("responseContent");
			got.add(msg.what + " " + (text != null ? text : msg.getData().getString("error")) + " " + msg.getData().getString("packageName"));
		}
	};

	@Before
	public void setUp() throws Exception {
		LmTestSupport.setUp();
		app = RuntimeEnvironment.getApplication();
	}

	/** A recorded install as Android announces it, and the install report that it sends through DownloadService. */
	private InstallInfoStore install(String packageName) {
		InstallInfo info = new InstallInfo();
		info.setPackageName(packageName);
		// The report URL carries ad unit u20, account a20 and the package, the same pair the later
		// score query uses.
		info.setReportUrl(UrlConfig.getAddScoreUrl() + "?adunitid=u20&accountname=a20&packagename=" + packageName);
		InstallInfoStore store = InstallInfoStore.getInstance(app);
		store.insert(info);
		// Robolectric drops the data scheme of manifest filters, so the system's broadcast is handed over here
		new AppChangeBrocastreceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
		LmTestSupport.idle();
		// The receiver only asks for the report by starting DownloadService, so that start is
		// taken off the shadow and run here to send the report.
		Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		LmTestSupport.idle();
		return store;
	}

	private static int reported(InstallInfoStore store, String packageName) {
		// Reads the reported flag straight from the database. The package must already have a row,
		// because moveToFirst is not checked before getInt.
		Cursor c = store.helper.getReadableDatabase().rawQuery("SELECT reported FROM install_info WHERE package_name=?",
				new String[] { packageName });
		c.moveToFirst();
		int reported = c.getInt(0);
		c.close();
		return reported;
	}

	@Test
	public void recordedInstallIsMarkedLaunchedAndReportedForItsScore() {
		ComponentName main = new ComponentName("com.example.game", "com.example.game.Main");
		// Registering a launcher activity gives the package a launch intent, so the receiver can
		// start it after the install.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);

		InstallInfoStore store = install("com.example.game");
		// After the broadcast the stored state must be 5, the launcher activity must have started
		// and reported must be 1.
		assertEquals(5, store.queryByPackageName("com.example.game").getState());
		assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
		assertEquals(1, reported(store, "com.example.game"));

		// The accepted report raised the score for u20/a20, so a later getScore for that account
		// gets 50.
		AdUtility.getScore("u20", app, new AdUtilityListener() {
			public void onReceiveScore(int type, int amount) {
				got.add("score " + amount);
			}

			public void onReceiveScoreFailed(int type, int code) {
				got.add("failed " + code);
			}
		}, LmTestSupport.account("a20"));
		LmTestSupport.idle();
		assertEquals("score 50", got.get(0));
	}

	@Test
	public void installReportThatTheServerRefusesStaysUnreported() {
		// the score server knows no offer for this package
		assertEquals(0, reported(install("com.example.unknown"), "com.example.unknown"));
	}

	@Test
	public void unrecordedInstallOnlyTellsTheHandler() {
		// The handler is set through the static setter only around this broadcast and reset right
		// after it.
		AppChangeBrocastreceiver.setHandler(handler);
		new AppChangeBrocastreceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
		LmTestSupport.idle();
		AppChangeBrocastreceiver.setHandler(null);
		assertEquals("100022 null com.example.other", got.get(0));
		// A package that was never recorded must start no service and no activity.
		assertNull(shadowOf(app).getNextStartedService());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void serviceAnswersReachTheAdViewHandler() {
		// The receiver listens on the per-unit turn-off and framework-failed actions, which is how
		// DownloadService's answers for unit-off reach the handler.
		IntentFilter filter = new IntentFilter(ResultMessenger.turnOffAction(app, "unit-off"));
		filter.addAction(ResultMessenger.frameworkFailedAction(app, "unit-off"));
		app.registerReceiver(new DownloadDataProviderReceiver(handler, "unit-off"), filter);
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		Intent framework = new Intent(app, DownloadService.class);
		// The framework download is built as SolmetoView builds it: a GET of the framework URL,
		// saved as framework.zip in the unit's data directory.
		SolmetoView.setPropertity(framework, UrlConfig.getFwUrl() + "?adunitid=unit-off", 2, null, "GET", "requestFrameWork",
				FileUtil.getAppDataPath(app, "unit-off") + "/", "framework.zip");
		framework.putExtra("adunitid", "unit-off");
		service.onStartCommand(framework, 0, 1);
		LmTestSupport.idle();
		// as SolmetoView asks: the turn-off state after the framework's answer
		Intent turnOff = new Intent(app, DownloadService.class);
		SolmetoView.setPropertity(turnOff, UrlConfig.getQueryStatUrl() + "?adunitid=unit-off", 1, null, "GET",
				"requestIsTurnOffAd", null, null);
		turnOff.putExtra("adunitid", "unit-off");
		service.onStartCommand(turnOff, 0, 2);
		LmTestSupport.idle();
		// The first message carries the framework answer with status 1 and the second the turn-off
		// answer; neither has a package name, hence the trailing null.
		assertTrue(got.get(0), got.get(0).startsWith("100019 {\"status\":1"));
		assertEquals("100021 {\"status\":0,\"turnoff\":1} null", got.get(1));
	}
}
