/*
 * Wraps a 316-byte room record and reads fields at fixed offsets: the room number as a
 * little-endian int at 0, a 32-byte name at 16, a screen flag at 309 and a chat flag at 310.
 */
package com.solvonix.packet;

import com.utility.TypeConverter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class RoomInfo
{
	GetPacketSize getPacketSize = new GetPacketSize();
	public byte[] roomInfoArray = new byte[getPacketSize.roomInfoSize];
	
	public void setRoomInfo(byte[] info)
	{
		// Keeps the caller's array by reference; it must be at least 311 bytes, or the flag reads
		// throw.
		roomInfoArray = info;
	}
	
	public int getRoomNumber()
	{
		byte[] arr = new byte[4];
		System.arraycopy(roomInfoArray, 0, arr, 0, arr.length);
		
		ByteBuffer b = ByteBuffer.wrap(arr);
	    b.order(ByteOrder.LITTLE_ENDIAN);
	    
		return b.getInt();
	}
	
	public boolean getChatAvailable()
	{
		byte[] arr = new byte[1];
		System.arraycopy(roomInfoArray, 310, arr, 0, arr.length);
		
		return arr[0] != 0;
	}
	
	// 방제목 구하기
	public String getRoomName()
	{
		byte[] arr = new byte[32];
		System.arraycopy(roomInfoArray, 16, arr, 0, arr.length);
		// EUC-KR up to the zero padding of the 32-byte name, as the other text fields are read.
		return TypeConverter.cutGarbageByteToString(arr);
	}
	
	public boolean getScreenAvailable()
	{
		byte[] arr = new byte[1];
		System.arraycopy(roomInfoArray, 309, arr, 0, arr.length);
		
		return  (arr[0] != 0);
	}
	
	public void release()
	{
		roomInfoArray = null;
		getPacketSize = null;
	}
}
