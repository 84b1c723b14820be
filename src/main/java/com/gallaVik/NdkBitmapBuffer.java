package com.gallaVik;

import android.graphics.Bitmap;

public class NdkBitmapBuffer {
	
	static {
	       // The library loads when the class is initialized, and every native method below
	       // depends on it.
	       System.loadLibrary( "BitmapBuffer" );
      }
	
	public native int initialize(int size);
	
	public native int append(byte[] buffer, int screenBufferSize, int offset, int size);
	
	public native int getBitmap(Bitmap bitmap);

	public native int getPartialBitmap(Bitmap bitmap, int width, int height);

	public native int getBufferSize();
	
	public native int patchTheMap(byte[] bufferMap_buffer, byte[] data, int offset, int patch_size);
	
	public native int clearBuffer();

	public native int createBuffer(int bufferSize, int bufferWidth, int bufferHeight);
}
