/*
 * Drives the admob adapter through StubServer. With the admob app key the vendor inventory fills,
 * a dialog shows, and the display and click reports carry nid=n-admob&type=10. With admobrotate
 * there is no fill, so the manager asks getAd again and shows no dialog. adFrame is shared with
 * DomobAdapterTest.
 */
package com.galribex.interstitial.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;

import com.galribex.interstitial.CoreTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AdMobAdapterTest extends CoreTestBase {

	/** The shown dialog's frame: the ad panel, then its close button. */
	static ViewGroup adFrame() {
		// The latest dialog shown in this test; the frame is the first child of the dialog's
		// content view.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void admobShowsReceivedAdReportsImpressionAndDismisses() throws Exception {
		start("admob");
		await("vendor.stub.example /inventory?network=admob&key=admob-demo");
		assertTrue(await("/agent/adinstl_display.php").contains("nid=n-admob&type=10"));
		adFrame().getChildAt(0).performClick();
		assertTrue(await("/agent/adinstl_click.php").contains("nid=n-admob&type=10"));
		adFrame().getChildAt(1).performClick();
		// Runs whatever the close posted to the main looper before heard is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[display, click, dismiss]", heard.toString());
	}

	@Test
	public void admobWithoutFillRotatesToNextNetwork() throws Exception {
		start("admobrotate");
		await("network=admob&key=admob-none");
		assertTrue(await("/agent/getAd").contains("aid=admobrotate"));
		// Robolectric resets its latest dialog between tests, so null here means no dialog was
		// shown in this one.
		assertTrue(ShadowDialog.getLatestDialog() == null);
	}
}
