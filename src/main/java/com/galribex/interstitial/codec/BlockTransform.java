/*
 * Runs a block-wise stream transform: transform feeds the input through processBlock in rounds and
 * stops only when processBlock throws EndOfStreamException.
 */
package com.galribex.interstitial.codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;

public abstract class BlockTransform {

	/**
	 * Subclasses override this; the base version ends the stream at once.
	 */
	protected void processBlock(PushbackInputStream inStream,
			OutputStream outStream, int bytesInCurrentBlock) throws IOException {
		throw new EndOfStreamException();
	}

	public final void transform(InputStream inStream, OutputStream outStream)
			throws IOException {
		// wrap the input stream in a pushback wrapper
		PushbackInputStream wrappedInStream = new PushbackInputStream(inStream);
		// Any other IOException propagates to the caller.
		try {
			for (;;) {
				int i = 4;
				int bytesInBlock = 72;
				int bytesRead;
				// Each round makes 18 calls of 4 bytes: the loop runs for bytesRead 0 through 64
				// (17 calls), then 68 + 4 equals 72, so one more 4-byte call follows.
				for (bytesRead = 0; bytesRead + i < bytesInBlock; bytesRead += i) {
					processBlock(wrappedInStream, outStream, 4);
				}

				if (bytesRead + i == bytesInBlock) {
					processBlock(wrappedInStream, outStream, 4);
				} else {
					processBlock(wrappedInStream, outStream, bytesInBlock
							- bytesRead);
				}
			}
		} catch (EndOfStreamException e) {
			// expected
			return;
		}
	}
}
