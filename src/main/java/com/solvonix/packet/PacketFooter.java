package com.solvonix.packet;

// 패킷의 끝부분
public class PacketFooter
{
	/**
	 * This is the 4-byte packet terminator written at the end of every outgoing packet. getSize
	 * must stay equal to its length.
	 */
	public byte[] footer = {0b00, 0b01111, 0b01101, 0b01010}; 

	public void release()
	{
		footer = null;
	}
	
	public int getSize()
	{
		return 4;
	}
}
