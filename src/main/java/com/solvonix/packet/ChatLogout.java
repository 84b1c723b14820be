package com.solvonix.packet;

import com.solvonix.PacketType;
import com.utility.TypeConverter;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class ChatLogout
{
	GetPacketSize getPacketSize = new GetPacketSize();
	ChatHeader chatHeader = new ChatHeader();
	PacketFooter footer = new PacketFooter();
	
	public DataOutputStream ChatLogout(ByteArrayOutputStream packetStream, String sessKey,String id, byte[] nick, 
			int cliSeq
			)throws Exception
	{
		// 패킷
		DataOutputStream logoutData = new DataOutputStream(packetStream);
		
		// The header order must stay type, count, length, handle, body type, seqs, key, id, nick,
		// because the reader uses fixed offsets.
		logoutData.write(TypeConverter.shortToBytes(PacketType.PACKET_COMM)); // packtype
		logoutData.write(TypeConverter.shortToBytes((short) getPacketSize.heartBeatSize));	// body count
		// The total covers the header, whose last slot is the nickname, and the footer: 216 + 4 =
		// 220. A logout has no body.
		logoutData.write(TypeConverter.intToBytes((getPacketSize.chatHeaderSize + footer.getSize())));	// total length
		logoutData.write(TypeConverter.intToBytes(0));	// handle
		logoutData.write(TypeConverter.intToBytes(PacketType.CHAT_LOG_OUT));	// bodytype
		logoutData.write(TypeConverter.intToBytes(cliSeq));	// client seq
		logoutData.write(TypeConverter.intToBytes(chatHeader.svr_seq));	// server seq
		logoutData.write(chatHeader.setSessKey(sessKey)); // session key
		logoutData.write(chatHeader.setId(id));
		
		logoutData.write(nick);// nickname
		// The 4-byte footer must go last, after the nickname.
		logoutData.write(footer.footer);// 끝
		
		return logoutData;
	}
	
	public void release()
	{
		getPacketSize = null;
		chatHeader.release();
		footer.release();
	}
}
