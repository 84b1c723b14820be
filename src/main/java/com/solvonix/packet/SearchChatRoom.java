/*
 * Decodes a 128-byte EUC-KR message that starts at offset 4 of a search-room reply.
 */
package com.solvonix.packet;

import com.utility.ByteArrayUtil;

import java.io.UnsupportedEncodingException;

public class SearchChatRoom 
{
	GetPacketSize getPacketSize = new GetPacketSize();
	private final int messageLength = 128;
	
	public String getReturnMsg(byte[] searchRoom)
	{
		byte[] messageData = ByteArrayUtil.getData(searchRoom, 4, messageLength);
		String result = null;
		try
		{
			result = new String(messageData, "euc-kr");
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		
		// Returned untrimmed, so NUL padding stays in the string; null if the charset is
		// unavailable.
		return result;
	}
	
	public void release()
	{
		getPacketSize = null;
	}
}
