/*
 * Extracts a user's identity from a packet: setUserId decodes 64 EUC-KR bytes at offset 16 and
 * trims them, while setUserNick keeps 64 raw bytes at offset 80 without decoding them.
 */
package com.solvonix.packet;

import com.utility.ByteArrayUtil;
import com.utility.SB_DLog;

import java.io.UnsupportedEncodingException;

// 유저 정보
public class UserInfo
{
	GetPacketSize getPacketSize = new GetPacketSize();
	public byte[] userInfoArray = new byte[getPacketSize.userInfoSize];
	public byte[] userNick = new byte[64];
	public String userId = "";
	
	public void setUserInfo(byte[] info)
	{
		userInfoArray = info;
	}
	
	public void setUserNick(byte[] packet)
	{
		ByteArrayUtil b = new ByteArrayUtil();
		// The nickname stays as bytes; the log decodes it with the platform default charset, not
		// EUC-KR.
		userNick = b.getData(packet, 80, 64);
		
		SB_DLog.d("UserInfo", "setUserNick : " + new String(userNick));
	}
	
	public void setUserId(byte[] packet)
	{
		ByteArrayUtil b = new ByteArrayUtil();
		byte[] userIdByte = b.getData(packet, 16, 64);
		
		try
		{
			// If decoding fails, userId keeps its previous value.
			userId = new String(userIdByte, "euc-kr");
			userId = userId.trim();
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}

	public void release()
	{
		userInfoArray = null;
		userNick = null;
		userId = null;
	}
}
