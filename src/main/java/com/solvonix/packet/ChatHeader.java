/*
 * Describes the chat header layout and offers helpers for both directions. The setX methods turn
 * strings into fixed-width byte fields that packet builders write into header slots. getBodyType
 * and getTotalLength read little-endian ints from a received buffer at offsets 12 and 4. The
 * char-array fields are only cleared by release.
 */
package com.solvonix.packet;

import com.utility.ByteArrayUtil;
import com.utility.TypeConverter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

// 헤더 정보
public class ChatHeader
{
	/**
	 * Slot widths sum to 216 bytes (2+2+4*5+64*3), matching GetPacketSize.chatHeaderSize; c_clubId
	 * is not part of that sum.
	 */
	public short n_packettype;	// 2byte
	public short n_bodycnt;	// 2byte
	public int n_totlen;		// 4byte
	public int n_handle;		// 4byte
	public int n_bodytype;	// 4byte
	public int cli_seq = 0;	// 4byte
	public int svr_seq = 0;	// 4byte
	public char[] c_SessKey = new char[64];	// 64
	public char[] c_id = new char[64];		// 64
	public char[] c_nick = new char[64];	// 64
	public char[] c_clubId = new char[32];	// 32
	
	GetPacketSize getPacketSize = new GetPacketSize();
	
	private static final int MAX_CHAR = 64;
	private static final int CLUB_ID_CHAR = 32;
	
	/**
	 * Returns an encoded fixed-width field rather than storing anything; builders write the result
	 * straight into the header's session-key slot.
	 */
	public byte[] setSessKey(String sess)
	{
		return TypeConverter.charArrayToByte(TypeConverter.stringToChar(sess, MAX_CHAR));
	}
	
	public byte[] setId(String id)
	{
		return TypeConverter.charArrayToByte(TypeConverter.stringToChar(id, MAX_CHAR));
	}
	
	public byte[] setNick(String nick)
	{
		return TypeConverter.charArrayToByte(TypeConverter.stringToChar(nick, MAX_CHAR));
	}
	
	public byte[] setClubId(String clubId)
	{
		return TypeConverter.charArrayToByte(TypeConverter.stringToChar(clubId, CLUB_ID_CHAR));
	}
	
	public byte[] setIpAddr(String ip)
	{
		return TypeConverter.charArrayToByte(TypeConverter.stringToChar(ip, 16));
	}
	
	public int getBodyType(byte[] packet)
	{
		// The body type follows packettype(2), bodycnt(2), totlen(4) and handle(4), so it starts
		// at offset 12.
		ByteBuffer b = ByteBuffer.wrap(ByteArrayUtil.getData(packet, 12, 4));
	    b.order(ByteOrder.LITTLE_ENDIAN);
	    
		return b.getInt();
	}
	
	public int getTotalLength(byte[] rawData)
	{
		ByteBuffer b = ByteBuffer.wrap(ByteArrayUtil.getData(rawData, 4, 4));
	    b.order(ByteOrder.LITTLE_ENDIAN);
	    
		return b.getInt();
	}
	
	public void release()
	{
		c_clubId = null;
		c_id = null;
		c_nick = null;
		c_SessKey = null;
	}
}
