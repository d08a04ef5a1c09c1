// Stand-in for the com.adwo.adsdk SDK: why a full-screen ad was not received (the inventory's HTTP status, or -1 when unreachable).
package com.adwo.adsdk;

public class ErrorCode {
	private final int code;

	ErrorCode(int code) {
		this.code = code;
	}

	public int getErrorCode() {
		return code;
	}

	public String toString() {
		return "ErrorCode " + code;
	}
}
