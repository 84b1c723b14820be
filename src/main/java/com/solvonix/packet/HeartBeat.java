package com.solvonix.packet;

import com.solvonix.PacketType;
import com.utility.TypeConverter;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class HeartBeat
{
	GetPacketSize getPacketSize = new GetPacketSize();
	ChatHeader chatHeader = new ChatHeader();
	PacketFooter footer = new PacketFooter();
	
	public DataOutputStream sendHeartBeat(ByteArrayOutputStream packetStream, String sessKey,String id, byte[] nick, 
			byte[] timeData,
			int cliSeq
			)throws Exception
	{
		// 패킷
		DataOutputStream socketOut = new DataOutputStream(packetStream);
		socketOut.write(TypeConverter.shortToBytes(PacketType.PACKET_COMM)); // packtype
		socketOut.write(TypeConverter.shortToBytes((short) getPacketSize.heartBeatSize));	// body count
		// Here the total does include the body, 216 + 12 + 4 = 232, unlike in the logout packet.
		socketOut.write(TypeConverter.intToBytes((getPacketSize.chatHeaderSize + getPacketSize.heartBeatSize + footer.getSize())));	// total length
		socketOut.write(TypeConverter.intToBytes(0));	// handle
		socketOut.write(TypeConverter.intToBytes(PacketType.HEART_BIT_CLI));	// bodytype
		socketOut.write(TypeConverter.intToBytes(cliSeq));	// client seq
		socketOut.write(TypeConverter.intToBytes(chatHeader.svr_seq));	// server seq
		socketOut.write(chatHeader.setSessKey(sessKey)); // session key
		socketOut.write(chatHeader.setId(id));
		
		// The nickname fills the header's last slot; timeData is the body and should be
		// heartBeatSize, 12 bytes, for the total length to be correct.
		socketOut.write(nick);
		socketOut.write(timeData);
		socketOut.write(footer.footer);// 끝
		
		return socketOut;
	}
	
	public void release()
	{
		getPacketSize = null;
		chatHeader.release();
		// After release the object cannot send again, because chatHeader and footer are null.
		chatHeader = null;
		footer.release();
		footer = null;
	}
}
