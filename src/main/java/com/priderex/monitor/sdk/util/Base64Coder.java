/*
 * A subclass fills the public output buffer in process; encodeToString sizes that buffer and reads
 * back outputLength bytes.
 */
package com.priderex.monitor.sdk.util;

/**
 * Base of the SDK's Base64 coder: a coder writes into output and says in outputLength how much
 * of it is valid.
 */
public abstract class Base64Coder {
	public byte[] output;
	public int outputLength;

	public abstract boolean process(byte[] input, int length);

	/** Base64 of data (standard alphabet, padded, no line breaks). */
	public static String encodeToString(byte[] data) {
		Base64Encoder encoder = new Base64Encoder();
		// Four characters per started group of three bytes: 5 bytes give (5 + 2) / 3 * 4 = 8, and
		// 0 bytes give an empty buffer.
		encoder.output = new byte[(data.length + 2) / 3 * 4];
		encoder.process(data, data.length);
		return new String(encoder.output, 0, encoder.outputLength);
	}
}
