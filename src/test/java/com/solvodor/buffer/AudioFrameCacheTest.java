/*
 * Tests a cache of whole audio frames, each a 16-byte header plus a fixed audio length: frames
 * round-trip with their header fields across the end of the buffer, a full cache refuses writes
 * until reset, and after running empty reads are held back until ten frames are written.
 */
package com.solvodor.buffer;

import static com.solvodor.buffer.Bytes.run;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvodor.api.AudioFrame;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioFrameCacheTest {

	private static AudioFrame frame(int pos, byte[] audio) {
		AudioFrame af = new AudioFrame();
		af.setPos(pos);
		// The offset makes every timestamp byte nonzero (pos 10 gives 0x010203CC), so a timestamp
		// that is dropped or shifted fails the header comparison.
		af.setTimeStamp(pos * 20 + 0x01020304);
		af.setAudioData(audio, audio.length);
		return af;
	}

	private static void assertReads(AudioFrameCache cache, AudioFrame expected) {
		AudioFrame out = new AudioFrame();
		assertTrue(cache.readAudioFrame(out));
		// Comparing the info headers checks that pos and timestamp survived; the audio arrays are
		// compared whole, so their lengths must match too.
		assertArrayEquals(expected.getInfoData(), out.getInfoData());
		assertArrayEquals(expected.getAudioData(), out.getAudioData());
	}

	@Test
	public void framesRoundTripAcrossTheEnd() {
		// 16-byte header and 24 audio bytes: 40-byte frames in 100 bytes.
		AudioFrameCache cache = new AudioFrameCache(100, 24);
		AudioFrame a = frame(1, run(0, 24));
		AudioFrame b = frame(2, run(24, 24));
		AudioFrame c = frame(3, run(48, 24));
		assertTrue(cache.writeAudioFrame(a));
		assertTrue(cache.writeAudioFrame(b));
		assertReads(cache, a);
		// After a and b only 20 of 100 bytes lie past the writer, so c must wrap, and it fits only
		// because reading a freed the start.
		assertTrue(cache.writeAudioFrame(c));
		assertReads(cache, b);
		assertReads(cache, c);

		// writePadded takes raw audio without a frame; the read shows it stored behind a zeroed
		// 16-byte header, 40 bytes in all.
		assertTrue(cache.writePadded(run(72, 24), 24));
		byte[] padded = cache.readBytes();
		assertArrayEquals(new byte[16], Arrays.copyOf(padded, 16));
		assertArrayEquals(run(72, 24), Arrays.copyOfRange(padded, 16, 40));
	}

	@Test
	public void shortFrameNearTheEndIsNotReadBeforeTheWriterWraps() {
		// 30-byte frames; a 17-byte frame leaves the writer at 107, ahead of the reader at 90.
		AudioFrameCache cache = new AudioFrameCache(110, 14);
		for (int i = 0; i < 3; i++) {
			assertTrue(cache.writePadded(run(i * 14, 14), 14));
		}
		// This frame is 16 + 1 = 17 bytes, placed after three 30-byte frames that end at 90.
		assertTrue(cache.writePadded(run(42, 1), 1));
		for (int i = 0; i < 3; i++) {
			assertArrayEquals(run(i * 14, 14), Arrays.copyOfRange(cache.readBytes(), 16, 30));
		}
		// The short frame after the reader's stop at 90 must not be handed out yet.
		assertNull(cache.readBytes());
	}

	@Test
	public void refusesAFullCacheUntilReset() {
		AudioFrameCache cache = new AudioFrameCache(100, 24);
		assertTrue(cache.writeAudioFrame(frame(1, run(0, 24))));
		assertTrue(cache.writeAudioFrame(frame(2, run(0, 24))));
		// Two unread 40-byte frames leave 20 of 100 bytes, so a third is refused.
		assertFalse(cache.writeAudioFrame(frame(3, run(0, 24))));
		// reset drops both unread frames, which makes room for the next write.
		cache.reset();
		assertTrue(cache.writeAudioFrame(frame(3, run(0, 24))));
	}

	@Test
	public void refillsTenFramesAfterRunningEmpty() {
		AudioFrameCache cache = new AudioFrameCache(1000, 24);
		AudioFrame out = new AudioFrame();
		for (int i = 0; i < 3; i++) {
			cache.writeAudioFrame(frame(i, run(i, 24)));
		}
		for (int i = 0; i < 3; i++) {
			assertReads(cache, frame(i, run(i, 24)));
		}
		// All three frames were read, so the cache has now run empty.
		assertFalse(cache.readAudioFrame(out));
		for (int i = 1; i < 10; i++) {
			cache.writeAudioFrame(frame(i, run(i, 24)));
			// After running empty, reads stay refused through each of nine writes.
			assertFalse("after " + i + " writes", cache.readAudioFrame(out));
		}
		cache.writeAudioFrame(frame(10, run(10, 24)));
		// The tenth write releases reads, and the oldest frame, pos 1, comes out first.
		assertReads(cache, frame(1, run(1, 24)));

		assertTrue(cache.hasUnread());
		// Frames 2 to 10 are still stored and hasUnread says so, yet this read fails and hasUnread
		// then turns false.
		assertFalse(cache.readAudioFrame(out));
		assertFalse(cache.hasUnread());
	}
}
