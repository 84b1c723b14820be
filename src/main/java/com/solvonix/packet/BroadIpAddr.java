/*
 * Reads a media server address from a received packet: a 16-byte text IP at offset 160, trimmed of
 * its NUL padding, and a 4-byte port at offset 176, then logs both.
 */
package com.solvonix.packet;

import com.utility.ByteArrayUtil;
import com.utility.SB_DLog;
import com.utility.TypeConverter;

// 중계캐스트 ip 주소
public class BroadIpAddr
{
	public String mediaIp = "";
	public int port       = 0;
	
	public void setBroadcastInfo(byte[] packet)
	{
		byte[] ipArr   = ByteArrayUtil.getData(packet, 160, 16);
		byte[] portArr = ByteArrayUtil.getData(packet, 176, 4);

		mediaIp = new String(ipArr);
		mediaIp = mediaIp.trim();	// trim()을 사용해서 널문자를 삭제해준다.
		port = TypeConverter.byteToInt(portArr);
		
		SB_DLog.d("media server IP", mediaIp +":"+Integer.toString(port));
	}
}
