/*
 * Loads the native KGLoader library when the class initializes; each getter returns a string from
 * native code.
 */
package com.veltazo;

public class KGLoader
{
	static { System.loadLibrary("KGLoader"); }
	
	public native String getKG();
	public native String getHM();
	public native String getIV();	
	public native String getSG();
}
