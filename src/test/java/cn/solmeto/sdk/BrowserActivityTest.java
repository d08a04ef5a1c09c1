/*
 * A Robolectric test that opens BrowserActivity with a url extra and presses each control by its
 * view id. The page shown is the extra's URL. Once it finishes loading, view 106 becomes visible,
 * and with two history entries back, forward and 106 each run once. The fourth child of bar 100
 * opens a dialog whose negative button hands the URL to an ACTION_VIEW intent, and its fifth child
 * finishes the activity.
 */
package cn.solmeto.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

	@Test
	public void loadsTheUrlAndItsButtonsWork() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class).putExtra("url", "http://ads.example/landing");
		BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
		WebView web = (WebView) activity.findViewById(101);
		ShadowWebView shadow = shadowOf(web);
		assertEquals("http://ads.example/landing", shadow.getLastLoadedUrl());
		shadow.getWebViewClient().onPageFinished(web, "http://ads.example/landing");
		assertEquals(View.VISIBLE, activity.findViewById(106).getVisibility());

		// Two history entries give the back and forward buttons somewhere to go.
		shadow.pushEntryToHistory("http://ads.example/landing");
		shadow.pushEntryToHistory("http://ads.example/next");
		activity.findViewById(103).performClick();
		assertEquals(1, shadow.getGoBackInvocations());
		activity.findViewById(102).performClick();
		assertEquals(1, shadow.getGoForwardInvocations());
		activity.findViewById(106).performClick();
		assertEquals(1, shadow.getReloadInvocations());

		ViewGroup bar = (ViewGroup) activity.findViewById(100);
		bar.getChildAt(3).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Idling lets the dialog's click handler start the outside activity before it is read.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://ads.example/landing", open.getDataString());

		bar.getChildAt(4).performClick();
		assertTrue(activity.isFinishing());
	}
}
