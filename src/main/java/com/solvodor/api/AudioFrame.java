package com.solvodor.api;

/**
 * One frame of streamed audio: an info header of getInfoSize() bytes, holding pos and timestamp as
 * little-endian ints at bytes 8-11 and 12-15, followed by the audio bytes.
 */
public class AudioFrame {
	private static final int INFO_SIZE = 16;

	private int pos;
	private int timeStamp;
	private byte[] audioData;
	private int dataLength;

	public static int getInfoSize() {
		return INFO_SIZE;
	}

	/**
	 * Builds the header from pos and timestamp; the other bytes are zero.
	 */
	public byte[] getInfoData() {
		byte[] info = new byte[INFO_SIZE];
		putInt(info, 8, pos);
		putInt(info, 12, timeStamp);
		return info;
	}

	/**
	 * Stores value little-endian: 0x01020318 at offset 12 gives bytes 18 03 02 01 at 12-15.
	 */
	private static void putInt(byte[] buf, int offset, int value) {
		buf[offset] = (byte) value;
		buf[offset + 1] = (byte) (value >> 8);
		buf[offset + 2] = (byte) (value >> 16);
		buf[offset + 3] = (byte) (value >> 24);
	}

	public byte[] getAudioData() {
		return audioData;
	}

	public int dataLength() {
		return dataLength;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	public void setTimeStamp(int timeStamp) {
		this.timeStamp = timeStamp;
	}

	/**
	 * Keeps the caller's array itself; dataLength may be smaller than audioData.length.
	 */
	public void setAudioData(byte[] audioData, int dataLength) {
		this.audioData = audioData;
		this.dataLength = dataLength;
	}
}
