/*
 * Gives the LmMob download and score tests one set-up call, a main-looper drain and a builder for
 * account tables. setUp must run before each test: it starts the server, makes AsyncTasks run
 * synchronously and drops the cached InstallInfoStore so each test gets an empty one.
 */
package cn.solmeto.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import java.io.IOException;
import java.util.Hashtable;
import java.util.concurrent.Executor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.StubServer;

/** Set-up shared by the LmMob download and score tests: the stand-in server, AsyncTasks run in place, a fresh store. */
class LmTestSupport {
	static void setUp() throws IOException {
		StubServer.start();
		// Drains the requests left by earlier tests so that a test sees only its own.
		StubServer.takeReceived();
		// Tasks run on the calling thread, so their results are ready when the call returns and
		// idle() only has to deliver posted messages.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable task) {
				task.run();
			}
		});
		// Clearing the singleton makes the next getInstance build a new store.
		InstallInfoStore.instance = null;
		// what Android grants an app for the permissions its manifest asks
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
				Manifest.permission.READ_PHONE_STATE);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A raw Hashtable holding accountname, the form that getScore and reducScore take.
	 */
	static Hashtable account(String name) {
		Hashtable info = new Hashtable();
		info.put("accountname", name);
		return info;
	}
}
