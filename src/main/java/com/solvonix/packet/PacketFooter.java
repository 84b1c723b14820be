/*
 * Supplies the 4-byte trailer that builders append after the body; getSize gives its length, which
 * is counted in total length.
 */
package com.solvonix.packet;

// 패킷의 끝부분
public class PacketFooter
{
	public byte[] footer = {0x00, 0x0F, 0x0D, 0x0A};

	public void release()
	{
		footer = null;
	}
	
	public int getSize()
	{
		return 4;
	}
}
