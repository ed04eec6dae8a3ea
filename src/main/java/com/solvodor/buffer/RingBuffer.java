/*
 * Byte ring that returns data in fixed frameSize chunks and pauses reads after running dry. Writes
 * copy in with wrap-around and leave one byte free, so equal positions mean empty. readBytes
 * returns a reused readBuffer, so callers must finish with it before the next read.
 */
package com.solvodor.buffer;

import com.android.aec.util.LogUtil;

public class RingBuffer {
	private int capacity;
	private byte[] ringBuffer;
	private int frameSize;
	private byte[] readBuffer;

	private volatile int readPos;
	private volatile int writePos;

	private boolean cacheBlocked;// Set when the buffer runs empty; reads resume after maxCount writes

	private int cacheCounter;// Receive how many data packets
	private final int maxCount = 10;

	public RingBuffer(int capacity, int frameSize) {
		this.capacity = capacity;
		this.frameSize = frameSize;
		ringBuffer = new byte[capacity];
		readBuffer = new byte[frameSize];
		readPos = 0;
		writePos = 0;
	}

	public boolean writeBytes(byte[] bytes, int len) {
		int rp = readPos;
		if (writePos >= rp) {
			if ((writePos + len + 1) <= capacity) {
				System.arraycopy(bytes, 0, ringBuffer, writePos, len);
				this.onWritten();
				writePos += len;
				return true;
			} else if (((writePos + len + 1) % capacity) < rp) {
				System.arraycopy(bytes, 0, ringBuffer, writePos, capacity
						- writePos);
				if (len - (capacity - writePos) > 0) {
					System.arraycopy(bytes, capacity - writePos, ringBuffer, 0,
							len - (capacity - writePos));
				}
				this.onWritten();
				writePos = (writePos + len) % capacity;
				return true;
			}
		} else if (writePos + len < rp) {
			System.arraycopy(bytes, 0, ringBuffer, writePos, len);
			this.onWritten();
			writePos += len;
			return true;
		}
		return false;
	}

	private void onWritten() {
		// cacheCounter is not reset when the ring runs empty, so a block lifts on the write that
		// brings the running count to ten. With seven writes already counted, reads resume after
		// three more.
		++cacheCounter;
		if (cacheCounter >= maxCount) {
			cacheBlocked = false;
			cacheCounter = 0;
		}
	}

	public void release() {
		ringBuffer = null;
		readBuffer = null;
	}

	/**
	 * Clean up the data in the cache.
	 */
	public void reset() {
		// Leaves cacheBlocked and cacheCounter as they are, so a block in force stays until the
		// count is reached.
		readPos = 0;
		writePos = 0;
	}

	public byte[] readBytes() {
		int wp = writePos;

		if (cacheBlocked) {
			return null;
		}

		if (readPos == wp) {
			LogUtil.log("TAG", "should Cache");
			cacheBlocked = true;
			return null;
		}

		if (readPos < wp && (readPos + frameSize) <= wp) {
			System.arraycopy(ringBuffer, readPos, readBuffer, 0, frameSize);
			readPos += frameSize;
			return readBuffer;
		}

		// The writer has wrapped behind the reader. The frame either fits before the end or is
		// joined from the tail and the start, provided it ends at or before wp.
		if (readPos > wp) {
			if ((readPos + frameSize) <= capacity) {
				System.arraycopy(ringBuffer, readPos, readBuffer, 0, frameSize);
				readPos = (readPos + frameSize) % capacity;
				return readBuffer;
			}
			if (((readPos + frameSize) % capacity) <= wp) {
				System.arraycopy(ringBuffer, readPos, readBuffer, 0, capacity
						- readPos);
				System.arraycopy(ringBuffer, 0, readBuffer, capacity - readPos,
						frameSize - (capacity - readPos));
				readPos = (readPos + frameSize) % capacity;
				return readBuffer;
			}
		}
		return null;
	}
}
