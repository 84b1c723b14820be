/*
 * Reads a packet's length prefix as the first four bytes in little-endian order: DC 00 00 00 gives
 * 220.
 */
package com.solvonix.packet;

import com.utility.ByteArrayUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class RyuSocket
{
	// 패킷길이 구하기
	public int getPacketSize(byte[] packet)
	{
		ByteBuffer b = ByteBuffer.wrap(ByteArrayUtil.getData(packet, 0, 4));
	    b.order(ByteOrder.LITTLE_ENDIAN);
	    
		return b.getInt();
	}
}
