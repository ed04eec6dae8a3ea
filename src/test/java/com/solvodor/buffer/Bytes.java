package com.solvodor.buffer;

/** Runs of byte values for the buffer tests. */
final class Bytes {
	private Bytes() {
	}

	static byte[] run(int from, int len) {
		byte[] bytes = new byte[len];
		for (int i = 0; i < len; i++) {
			// The cast wraps at 256, so run(250, 10) ends with 0, 1, 2, 3.
			bytes[i] = (byte) (from + i);
		}
		return bytes;
	}
}
