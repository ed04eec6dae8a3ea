/*
 * Tests a ring buffer that hands out whole 30-byte frames in order across its 100-byte end,
 * refuses a write the size of the whole buffer, and, with caching on, holds back reads until
 * twenty writes.
 */
package com.solvodor.buffer;

import static com.solvodor.buffer.Bytes.run;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GatedRingBufferTest {

	@Test
	public void framesComeOutWholeAndInOrderAcrossTheEnd() {
		GatedRingBuffer buffer = new GatedRingBuffer(100, 30);
		buffer.writeBytes(run(0, 30), 30);
		buffer.writeBytes(run(30, 30), 30);
		assertArrayEquals(run(0, 30), buffer.readBytes());
		assertArrayEquals(run(30, 30), buffer.readBytes());
		buffer.writeBytes(run(60, 25), 25);
		buffer.writeBytes(run(85, 10), 10);
		// 25 + 10 bytes were written, so one frame (60 to 89) comes out and 5 bytes stay behind.
		assertArrayEquals(run(60, 30), buffer.readBytes());
		// The 5 leftover bytes are too few for a frame.
		assertNull(buffer.readBytes());
		assertTrue(buffer.writeBytes(run(95, 25), 25));
		// The next frame starts at the leftover 90, so partial bytes carry over across the wrap.
		assertArrayEquals(run(90, 30), buffer.readBytes());
		assertNull(buffer.readBytes());
		// A write as large as the whole buffer is refused even though everything earlier was read.
		assertFalse(buffer.writeBytes(run(0, 100), 100));
	}

	@Test
	public void gateHoldsReadsUntilTwentyWritesAndHasUnreadDropsTheRest() {
		GatedRingBuffer buffer = new GatedRingBuffer(100, 30);
		buffer.setShouldCache(true);
		for (int i = 0; i < 19; i++) {
			buffer.writeBytes(run(i * 3, 3), 3);
		}
		// Nineteen 3-byte writes give 57 bytes, enough for a frame, yet the read is held.
		assertNull(buffer.readBytes());
		buffer.writeBytes(run(57, 3), 3);
		// The twentieth write opens the gate.
		assertArrayEquals(run(0, 30), buffer.readBytes());

		assertTrue(buffer.hasUnread());
		// 30 bytes remain, but after hasUnread the read returns null and hasUnread turns false.
		assertNull(buffer.readBytes());
		assertFalse(buffer.hasUnread());
	}
}
