// Stand-in for the com.google.ads SDK: an ad request, which may name test devices.
package com.google.ads;

import java.util.HashSet;
import java.util.Set;

public class AdRequest {
	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	public enum ErrorCode {
		NO_FILL, NETWORK_ERROR
	}

	Set testDevices = new HashSet();

	public void addTestDevice(String device) {
		testDevices.add(device);
	}
}
