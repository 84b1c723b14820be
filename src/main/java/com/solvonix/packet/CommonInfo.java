/*
 * Reads a packet's body type as a little-endian int at offset 216, the first four bytes after the
 * 216-byte chat header.
 */
package com.solvonix.packet;

import com.utility.ByteArrayUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CommonInfo
{
	public int getBodyType(byte[] packet)
	{
		ByteBuffer b = ByteBuffer.wrap(ByteArrayUtil.getData(packet, 216, 4));
        b.order(ByteOrder.LITTLE_ENDIAN);
        return b.getInt();
	}
}
