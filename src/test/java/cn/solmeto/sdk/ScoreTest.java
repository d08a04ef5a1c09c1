/*
 * Tests AdUtility's score calls against the server; the type in each listener callback tells the
 * query (1) from the spend (2). repliesFailingTheChecksAreRefused feeds handleScoreReceived
 * hand-made replies, each a content and a signature joined by |||, and every one of them must be
 * refused. sign produces a signature the same way the server does, so a reply can be refused for
 * its content alone.
 */
package cn.solmeto.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Message;

import cn.solmeto.sdk.listener.AdUtilityListener;

import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ScoreTest {
	private final List<String> heard = new ArrayList<String>();
	private final AdUtilityListener listener = new AdUtilityListener() {
		public void onReceiveScore(int type, int amount) {
			heard.add("score " + type + " " + amount);
		}

		public void onReceiveScoreFailed(int type, int code) {
			heard.add("failed " + type + " " + code);
		}
	};
	private Application app;

	@Before
	public void setUp() throws Exception {
		LmTestSupport.setUp();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void newAccountScoresZeroAndCannotSpend() {
		AdUtility.getScore("u18", app, listener, LmTestSupport.account("a18"));
		// Spending 5 from an account whose score is 0 must fail.
		AdUtility.reducScore("u18", app, listener, 5, LmTestSupport.account("a18"));
		LmTestSupport.idle();
		// 200001 is the server's own code for a score too low
		assertEquals(Arrays.asList("score 1 0", "failed 2 200001"), heard);
	}

	@Test
	public void repliesFailingTheChecksAreRefused() throws Exception {
		AdUtility.getScore("u18", app, listener, LmTestSupport.account("b18"));
		LmTestSupport.idle();
		String good = "{\"code\":0,\"random\":\"1\",\"score\":9}";
		// The signature covers a score of 99 while the body says 9.
		reply(good, sign("{\"code\":0,\"random\":\"1\",\"score\":99}"));
		reply(good, sign(good));
		reply("no json", sign("no json"));
		// An empty signature is refused with the same code as a mismatched one.
		reply(good, "");
		assertEquals(Arrays.asList("score 1 0", "failed 1 100036", "failed 1 100041", "failed 1 100027", "failed 1 100036"), heard);
	}

	@Test
	public void withoutPhoneStatePermissionNothingIsSent() {
		// Without the phone state permission, getScore must stop before any request or callback.
		shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
		AdUtility.getScore("u18", app, listener, LmTestSupport.account("c18"));
		LmTestSupport.idle();
		assertTrue(heard.isEmpty());
		assertTrue(StubServer.takeReceived().isEmpty());
	}

	private static void reply(String content, String sign) {
		Message msg = new Message();
		// The content and signature travel joined by |||, and requestAction selects the handling
		// for the score query.
		msg.getData().putString("responseContent", content + "|||" + sign);
		msg.getData().putString("requestAction", "requestGetScore");
		AdUtility.handleScoreReceived(msg);
	}

	/** Signs as the score server does, with its private key. */
	private static String sign(String content) throws Exception {
		// The key file holds a Base64 PKCS#8 private key; trim removes the line breaks around it.
		byte[] key = Base64.getDecoder().decode(new String(StubServer.data("lmmob/score_private.key"), "UTF-8").trim());
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(key)));
		// The SHA-1 text of the content, as SdkUtils.sha1 gives it, is encrypted with the private
		// key under PKCS#1 padding and then Base64-encoded.
		return Base64.getEncoder().encodeToString(cipher.doFinal(SdkUtils.sha1(content).getBytes("UTF-8")));
	}
}
