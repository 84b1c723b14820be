/*
 * Decodes a chat daemon endpoint from a packet: a little-endian port in the first four bytes, then
 * a 16-byte text IP at offset 4, trimmed of padding and logged.
 */
package com.solvonix.packet;

import com.utility.ByteArrayUtil;
import com.utility.SB_DLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

// 채팅메시지 전송 데몬 주소 및 포트번호
public class ChatDInfo
{
	public String chadDemonIp = "";	
	public int chat_d_port = 0;
	
	public void setChatDInfo(byte[] packet)
	{
		ByteBuffer b = ByteBuffer.wrap(ByteArrayUtil.getData(packet, 0, 4));
	    b.order(ByteOrder.LITTLE_ENDIAN);
	    chat_d_port = b.getInt();
		
		byte[] ipArr = ByteArrayUtil.getData(packet, 4, 16);
		chadDemonIp = new String(ipArr);
		chadDemonIp = chadDemonIp.trim();
		
		SB_DLog.d("chat d ip address", chadDemonIp +":"+Integer.toString(chat_d_port));
	}
	
	public void release()
	{
		// After this, chadDemonIp stays null until setChatDInfo runs again.
		chadDemonIp = null;
	}
}
