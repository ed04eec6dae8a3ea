/*
 * Stores audio frames in a byte ring and hands them back one at a time; each record is a header of
 * AudioFrame.getInfoSize() bytes followed by the audio payload. writeTwoParts copies header and
 * payload back to back and wraps at the end of the array. readBytes takes records of frameLength
 * bytes, so it relies on each record having that length. Equal positions mean empty, and writes
 * keep a gap before readPos. When a read finds the ring empty, reads stay off until ten more
 * writes arrive.
 */
package com.solvodor.buffer;

import com.android.aec.util.LogUtil;
import com.solvodor.api.AudioFrame;

public class AudioFrameCache {
	private static int infoSize = AudioFrame.getInfoSize();
	private int bufferSize;
	private byte[] ringBuffer;
	private byte[] frameBuffer;
	private byte[] outputBuffer;
	private byte[] paddingBuffer;
	private int frameLength;
	/**
	 * Set by a write that crosses the end of the array and cleared by the read that crosses back;
	 * readBytes takes its fits-before-the-end branch only while this is set.
	 */
	private boolean wrapped;
	private boolean starved;
	private volatile int writePos;
	private volatile int readPos;

	private int writeCount;// Receive how many data packets
	private final int maxCount = 10;

	public AudioFrameCache(int totalSize, int audioSize) {
		this.bufferSize = totalSize;
		frameLength = audioSize + infoSize;

		ringBuffer = new byte[bufferSize];
		frameBuffer = new byte[frameLength];
		outputBuffer = new byte[audioSize];

		writePos = 0;
		readPos = 0;
	}

	public boolean writeTwoParts(byte[] frontHalf, int frontLen,
			byte[] backHalf, int backLen) {
		int rp = readPos;

		if (writePos >= rp) {
			if ((writePos + frontLen + backLen + 1) <= bufferSize) {
				System.arraycopy(frontHalf, 0, ringBuffer, writePos, frontLen);
				System.arraycopy(backHalf, 0, ringBuffer, writePos + frontLen, backLen);
				this.onWritten();
				writePos = writePos + frontLen + backLen;
				return true;
			} else if (((writePos + frontLen + backLen + 1) % bufferSize) < rp) {
				int frontBeforeEnd = 0;
				int backBeforeEnd = 0;

				// Example with bufferSize 100, writePos 90, readPos 30, a 4-byte header and a
				// 20-byte payload: 115 % 100 = 15 < 30, so the record wraps. The header goes at
				// 90, payload bytes 0-5 go at 94, the other 14 go at 0, and writePos becomes 14.
				if (bufferSize - writePos > frontLen) {
					frontBeforeEnd = frontLen;
				} else {
					frontBeforeEnd = bufferSize - writePos;
				}

				System.arraycopy(frontHalf, 0, ringBuffer, writePos, frontBeforeEnd);

				if (frontBeforeEnd == frontLen) {
					backBeforeEnd = bufferSize - writePos - frontBeforeEnd;
					System.arraycopy(backHalf, 0, ringBuffer, writePos + frontBeforeEnd,
							backBeforeEnd);
				}

				if (frontLen + backLen - (bufferSize - writePos) > 0) {
					// If the end of the array cut the header itself, the rest of the header and
					// the whole payload start at 0; otherwise only the rest of the payload goes
					// there.
					if (frontBeforeEnd < frontLen) {
						System.arraycopy(frontHalf, frontBeforeEnd, ringBuffer, 0,
								frontLen - frontBeforeEnd);
						System.arraycopy(backHalf, 0, ringBuffer, frontLen - frontBeforeEnd,
								backLen);
					} else {
						System.arraycopy(backHalf, backBeforeEnd, ringBuffer, 0,
								backLen - backBeforeEnd);
					}
				}

				wrapped = true;
				this.onWritten();
				writePos = (writePos + frontLen + backLen) % bufferSize;
				return true;
			} else {
				return false;
			}
		} else {
			if ((writePos + frontLen + backLen) < rp) {
				System.arraycopy(frontHalf, 0, ringBuffer, writePos, frontLen);
				System.arraycopy(backHalf, 0, ringBuffer, writePos + frontLen, backLen);
				this.onWritten();
				writePos = writePos + frontLen + backLen;
				return true;
			} else {
				return false;
			}
		}
	}

	public boolean writePadded(byte[] data, int len) {
		if (null == paddingBuffer) {
			paddingBuffer = new byte[infoSize];
		}
		return writeTwoParts(paddingBuffer, paddingBuffer.length, data, len);
	}

	private void onWritten() {
		++writeCount;
		if (writeCount >= maxCount) {
			starved = false;
			writeCount = 0;
		}
	}

	public void release() {
		ringBuffer = null;
		frameBuffer = null;
	}

	/**
	 * Clean up the data in the cache.
	 */
	public void reset() {
		writePos = 0;
		readPos = 0;
	}

	/**
	 * Skips everything unread, rather than returning it, by moving readPos up to writePos; true
	 * means something was dropped.
	 */
	public boolean hasUnread() {
		if (readPos != writePos) {
			readPos = writePos;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the shared frameBuffer, which the next call overwrites, so the caller must use or
	 * copy it first.
	 */
	public byte[] readBytes() {
		int wp = writePos;

		if (starved) {
			return null;
		}

		// Empty: block reads until onWritten has counted maxCount writes from now on.
		if (readPos == wp) {
			LogUtil.log("TAG", "should Cache");
			starved = true;
			writeCount = 0;

			return null;
		}

		if (readPos < wp && (readPos + frameLength) <= wp) {
			System.arraycopy(ringBuffer, readPos, frameBuffer, 0, frameLength);
			readPos += frameLength;

			return frameBuffer;
		}

		if ((readPos + frameLength) <= bufferSize && wrapped) {
			System.arraycopy(ringBuffer, readPos, frameBuffer, 0, frameLength);

			if (readPos > wp) {
				// wrapped is cleared before readPos moves, so the writer cannot wrap in between.
				if (((readPos + frameLength) % bufferSize) < wp) {
					wrapped = false;
				}
				readPos = (readPos + frameLength) % bufferSize;
				return frameBuffer;
			}
		}

		// A record that straddles the end is joined from the tail of the array and its start.
		if (readPos > wp && ((readPos + frameLength) % bufferSize) <= wp) {
			System.arraycopy(ringBuffer, readPos, frameBuffer, 0, bufferSize - readPos);
			System.arraycopy(ringBuffer, 0, frameBuffer, bufferSize - readPos,
					frameLength - (bufferSize - readPos));

			if (((readPos + frameLength) % bufferSize) < wp) {
				wrapped = false;
			}
			readPos = (readPos + frameLength) % bufferSize;

			return frameBuffer;
		}

		return null;
	}

	public boolean writeAudioFrame(AudioFrame af) {
		if (null == af.getAudioData()) {
			return false;
		}
		return writeTwoParts(af.getInfoData(), AudioFrame.getInfoSize(),
				af.getAudioData(), af.dataLength());
	}

	public boolean readAudioFrame(AudioFrame af) {
		byte[] buf = readBytes();
		if (null == buf) {
			return false;
		}

		System.arraycopy(buf, infoSize, outputBuffer, 0, outputBuffer.length);

		// Header bytes 8-11 and 12-15 are read as little-endian ints for the position and the
		// timestamp.
		af.setPos((buf[8] & 0xff) | ((buf[9] & 0xff) << 8)
				| ((buf[10] & 0xff) << 16) | ((buf[11] & 0xff) << 24));
		af.setTimeStamp((buf[12] & 0xff) | ((buf[13] & 0xff) << 8)
				| ((buf[14] & 0xff) << 16) | ((buf[15] & 0xff) << 24));
		af.setAudioData(outputBuffer, outputBuffer.length);

		return true;
	}
}
