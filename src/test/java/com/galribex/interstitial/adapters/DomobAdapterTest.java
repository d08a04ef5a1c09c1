/*
 * Same flow as the admob tests, for the domob network. The inventory request carries the key,
 * placement-1 and FULL_SCREEN, and the display and click reports carry nid=n-domob&type=2. With
 * domobrotate there is no fill, no dialog and a new getAd.
 */
package com.galribex.interstitial.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.galribex.interstitial.CoreTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class DomobAdapterTest extends CoreTestBase {

	@Test
	public void domobShowsReadyAdReportsImpressionClickAndDismisses() throws Exception {
		start("domob");
		await("network=domob&key=domob-demo&placement=placement-1&size=FULL_SCREEN");
		assertTrue(await("/agent/adinstl_display.php").contains("nid=n-domob&type=2"));
		ViewGroup frame = AdMobAdapterTest.adFrame();
		frame.getChildAt(0).performClick();
		assertTrue(await("/agent/adinstl_click.php").contains("nid=n-domob&type=2"));
		// The frame was read once before the click; the close button is its second child, after
		// the ad panel.
		frame.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[display, click, dismiss]", heard.toString());
	}

	@Test
	public void domobWithoutFillRotatesToNextNetwork() throws Exception {
		start("domobrotate");
		await("network=domob&key=domob-none");
		assertTrue(await("/agent/getAd").contains("aid=domobrotate"));
		assertTrue(ShadowDialog.getLatestDialog() == null);
	}
}
