/*
 * Keeps raw bytes in a ring and returns them in fixed frameSize chunks, with a gate that callers
 * close through setShouldCache. While the gate is closed, readBytes returns null and each write is
 * counted; the twentieth write reopens the gate. An empty read does not close the gate; it only
 * returns null. One byte is left free, so equal positions mean empty.
 */
package com.solvodor.buffer;

import com.android.aec.util.LogUtil;

public class GatedRingBuffer {
	private int capacity;
	private byte[] ringBuffer;
	private int frameSize;
	private byte[] readBuffer;

	private volatile int readPos;
	private volatile int writePos;

	private volatile boolean shouldCache;
	private volatile int cacheCounter;
	private final int maxCount = 20;

	public GatedRingBuffer(int capacity, int frameSize) {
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
				System.arraycopy(bytes, 0, ringBuffer, writePos, capacity - writePos);
				if (len - (capacity - writePos) > 0) {
					System.arraycopy(bytes, capacity - writePos, ringBuffer, 0, len - (capacity
							- writePos));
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

	public void release() {
		ringBuffer = null;
		readBuffer = null;
	}

	/**
	 * Discards unread bytes by jumping readPos to writePos; true means something was skipped.
	 */
	public boolean hasUnread() {
		if (readPos != writePos) {
			readPos = writePos;
			return true;
		} else {
			return false;
		}
	}

	private void onWritten() {
		if (!shouldCache) {
			return;
		}

		++cacheCounter;
		if (cacheCounter == maxCount) {
			shouldCache = false;
			cacheCounter = 0;
		}
	}

	public void setShouldCache(boolean shouldCache) {
		LogUtil.log("TAG", "shouldCache");
		this.shouldCache = shouldCache;
	}

	public boolean isShouldCache() {
		return shouldCache;
	}

	public byte[] readBytes() {
		int wp = writePos;
		if (shouldCache) {
			return null;
		}
		if (readPos == wp) {
			return null;
		}

		if (readPos < wp && (readPos + frameSize) <= wp) {
			System.arraycopy(ringBuffer, readPos, readBuffer, 0, frameSize);
			readPos += frameSize;
			return readBuffer;
		}

		// A frame that fits before the end is copied here but returned only when readPos is ahead
		// of the writer. Otherwise fewer than frameSize bytes are waiting and the call ends with
		// null.
		if ((readPos + frameSize) <= capacity) {
			System.arraycopy(ringBuffer, readPos, readBuffer, 0, frameSize);
			if (readPos > wp) {
				readPos = (readPos + frameSize) % capacity;
				return readBuffer;
			}
		}

		if (readPos > wp && ((readPos + frameSize) % capacity) <= wp) {
			System.arraycopy(ringBuffer, readPos, readBuffer, 0, capacity - readPos);
			System.arraycopy(ringBuffer, 0, readBuffer, capacity - readPos, frameSize
					- (capacity - readPos));
			readPos = (readPos + frameSize) % capacity;
			return readBuffer;
		}
		return null;
	}
}
