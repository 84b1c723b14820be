package com.gallaVik;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * The core screen buffer: a 66-byte BMP header (PREFIX) followed by the bottom-up RGB565 rows of
 * the keyframe's size. Screen patches replace it in 1 KiB blocks counted from the end of the
 * header, as the buffer map marks them (0x00: replaced, 0xFF: kept).
 */
public class NdkBitmapBuffer {
	static final int PREFIX = 0x42;
	static final int BLOCK = 1024;

	private byte[] core;
	private int width;
	private int height;

	public synchronized int append(byte[] buffer, int screenBufferSize, int offset, int size) {
		if (core == null || offset < 0 || offset + size > core.length)
			return -1;
		System.arraycopy(buffer, screenBufferSize, core, offset, size);
		return size;
	}

	/**
	 * Copies the resource's part of the picture, its top rows, still bottom-up (the screen matrix
	 * draws the bitmap flipped).
	 */
	public synchronized int getPartialBitmap(Bitmap bitmap, int width, int height) {
		if (core == null || bitmap == null || bitmap.isRecycled())
			return -1;
		int w = Math.min(width, this.width), h = Math.min(height, this.height);
		ByteBuffer pixels = ByteBuffer.allocate(bitmap.getWidth() * bitmap.getHeight() * 2);
		for (int y = 0; y < Math.min(h, bitmap.getHeight()); y++) {
			pixels.position(y * bitmap.getWidth() * 2);
			pixels.put(core, PREFIX + (this.height - h + y) * this.width * 2, Math.min(w, bitmap.getWidth()) * 2);
		}
		pixels.rewind();
		bitmap.copyPixelsFromBuffer(pixels);
		return 0;
	}

	/** Replaces each block the map marks with the next 1 KiB of data from offset. */
	public synchronized int patchTheMap(byte[] bufferMap_buffer, byte[] data, int offset, int patch_size) {
		if (core == null)
			return -1;
		int read = 0;
		for (int i = 0; i < bufferMap_buffer.length && read + BLOCK <= patch_size; i++) {
			if (bufferMap_buffer[i] == 0) {
				System.arraycopy(data, offset + read, core, PREFIX + i * BLOCK, BLOCK);
				read += BLOCK;
			}
		}
		return read;
	}

	public synchronized int clearBuffer() {
		core = null;
		return 0;
	}

	public synchronized int createBuffer(int bufferSize, int bufferWidth, int bufferHeight) {
		core = new byte[bufferSize + PREFIX];
		width = bufferWidth;
		height = bufferHeight;
		return 0;
	}
}
