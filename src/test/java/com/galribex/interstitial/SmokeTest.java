package com.galribex.interstitial;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void runs() throws Exception {
		assertEquals("com.galribex.interstitial", RuntimeEnvironment.getApplication().getPackageName());
		assertEquals("127.0.0.1", java.net.InetAddress.getByName("config.ads.example").getHostAddress());
	}
}
