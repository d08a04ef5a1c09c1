package com.galribex.interstitial.codec;

import java.io.IOException;

/**
 * Thrown to indicate that the end of a decoding stream has been reached.
 */
public final class EndOfStreamException extends IOException {
}
