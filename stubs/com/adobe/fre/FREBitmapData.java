package com.adobe.fre;

import java.nio.ByteBuffer;

/**
 * Stand-in for the Adobe AIR runtime's bitmap data: a pixel buffer of width * height * 4 bytes,
 * filled with the given colour, whose bits are reached between acquire and release.
 */
public class FREBitmapData extends FREObject {

	private final int width;
	private final int height;

	private FREBitmapData(int width, int height, Byte[] fillColor) {
		super(ByteBuffer.allocate(width * height * 4));
		this.width = width;
		this.height = height;
		for (int i = 0; i < width * height * 4; i++) {
			getBits().put(i, fillColor[i % 4]);
		}
	}

	public static FREBitmapData newBitmapData(int width, int height, boolean transparent, Byte[] fillColor)
			throws FREWrongThreadException {
		return new FREBitmapData(width, height, fillColor);
	}

	public void acquire() throws FREInvalidObjectException, FREWrongThreadException {
		getBits().clear();
	}

	public ByteBuffer getBits() {
		return (ByteBuffer) value;
	}

	public void release() throws FREInvalidObjectException, FREWrongThreadException {
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/** 32-bit values per row of the buffer: the rows here have no padding. */
	public int getLineStride32() {
		return width;
	}

	@Override
	public String toString() {
		return "bitmap data " + width + " x " + height;
	}
}
