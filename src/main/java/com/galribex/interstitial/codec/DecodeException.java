/*
 * IOException subclass for decode failures that carries only a message.
 */
package com.galribex.interstitial.codec;

import java.io.IOException;

public final class DecodeException extends IOException {
	public DecodeException(String message) {
		super(message);
	}
}
