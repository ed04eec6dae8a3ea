/*
 * Tests a plain ring buffer: writes of any size come out as 30-byte reads in order across the
 * 100-byte end, a buffer-sized write is refused, reads wait for ten writes after running empty,
 * and reset discards what is held.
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
public class RingBufferTest {

	@Test
	public void framesComeOutInOrderAcrossTheEnd() {
		RingBuffer buffer = new RingBuffer(100, 30);
		assertTrue(buffer.writeBytes(run(0, 50), 50));
		assertTrue(buffer.writeBytes(run(50, 40), 40));
		assertArrayEquals(run(0, 30), buffer.readBytes());
		assertArrayEquals(run(30, 30), buffer.readBytes());
		// 90 bytes were written and 60 read; these 30 take the writer to 120, past the end.
		assertTrue(buffer.writeBytes(run(90, 30), 30));
		assertArrayEquals(run(60, 30), buffer.readBytes());
		assertArrayEquals(run(90, 30), buffer.readBytes());
		assertFalse(buffer.writeBytes(run(0, 100), 100));
	}

	@Test
	public void holdsReadsBackUntilTenWritesAfterRunningEmpty() {
		RingBuffer buffer = new RingBuffer(100, 30);
		assertNull(buffer.readBytes());
		for (int i = 0; i < 9; i++) {
			buffer.writeBytes(run(i * 5, 5), 5);
		}
		// 45 bytes would make a frame, but only nine writes have come since the buffer started
		// empty.
		assertNull(buffer.readBytes());
		buffer.writeBytes(run(45, 5), 5);
		assertArrayEquals(run(0, 30), buffer.readBytes());

		buffer.writeBytes(run(50, 10), 10);
		buffer.reset();
		// Without reset, the 20 leftover bytes plus these 10 would form a frame; after it the read
		// returns null.
		assertNull(buffer.readBytes());
	}
}
