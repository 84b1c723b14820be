/*
 * Holds a 12-byte time buffer, the heartbeat body size; setTimeData swaps in the caller's array by
 * reference.
 */
package com.solvonix.packet;

public class TimeData
{
	public byte[] timeDataArray = new byte[12];
	
	public void setTimeData(byte[] info)
	{
		timeDataArray = info;
	}

	public void release()
	{
		timeDataArray = null;
	}
}
