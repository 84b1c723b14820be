/*
 * Reads the fields of an 808-byte chat message record at fixed offsets: user id at 32, nickname at
 * 96 and message text at 288 as EUC-KR text, font color at 8, time at 800, bold flag at 804 and
 * master flag at 807. Each History variant reads the same bytes as its plain twin but skips the
 * debug log, except getChatTimeHistory, which logs the raw time bytes as hex. Text fields come
 * back trimmed, which strips the NUL padding. Callers must pass a buffer at least 808 bytes long,
 * or arraycopy throws.
 */
package com.solvonix.packet;

import android.graphics.Color;

import com.utility.SB_DLog;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ChatPacket
{
	public boolean getMaster(byte[] bo) {
		// Any nonzero byte at offset 807 counts as master.
		return bo[807] != 0;
	}
	
	public boolean getMasterHistory(byte[] bo) {
		return bo[807] != 0;
	}

	public String getUserId(byte[] bo) 
	{
		byte[] idArr = new byte[MAX_CHAR];
		System.arraycopy(bo, 32, idArr, 0, MAX_CHAR);
		// If decoding fails, the method returns "" rather than null.
		String result = "";
		try
		{
			result = new String(idArr, "euc-kr");
		} catch (UnsupportedEncodingException e1)
		{
			e1.printStackTrace();
		}
		SB_DLog.d("user id", "id : " + result.trim());
		return result.trim();
	}
	
	public String getUserIdHistory(byte[] bo) 
	{
		byte[] idArr = new byte[MAX_CHAR];
		System.arraycopy(bo, 32, idArr, 0, MAX_CHAR);
		String result = "";
		try
		{
			result = new String(idArr, "euc-kr");
		} catch (UnsupportedEncodingException e1)
		{
			e1.printStackTrace();
		}
		return result.trim();
	}

	public String getUserNick(byte[] bo)
	{
		byte[] nickArr = new byte[MAX_CHAR];
		System.arraycopy(bo, 96, nickArr, 0, MAX_CHAR);
		String result = "";
		try
		{
			result = new String(nickArr, "euc-kr");
		} catch (UnsupportedEncodingException e1)
		{
			e1.printStackTrace();
		}
		SB_DLog.d("user nick", "nick : " + result.trim());
		return result.trim();
	}
	
	public String getUserNickHistory(byte[] bo)
	{
		byte[] nickArr = new byte[MAX_CHAR];
		System.arraycopy(bo, 96, nickArr, 0, MAX_CHAR);
		String result = "";
		try
		{
			result = new String(nickArr, "euc-kr");
		} catch (UnsupportedEncodingException e1)
		{
			e1.printStackTrace();
		}
		return result.trim();
	}
	
	// 채팅내용
	public String getChatMessage(byte[] bo)
	{
		byte[] chatMessage = new byte[CONTENT_MAX_CHAR];
		System.arraycopy(bo, CONTENT_START, chatMessage, 0, CONTENT_MAX_CHAR);
		
		String result = "";
		try
		{
			result = new String(chatMessage, "euc-kr");
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		SB_DLog.d("chat content", "chat : " + result.trim());
		return result.trim();
	}
	
	public String getChatMessageHistory(byte[] bo)
	{
		byte[] chatMessage = new byte[CONTENT_MAX_CHAR];
		System.arraycopy(bo, CONTENT_START, chatMessage, 0, CONTENT_MAX_CHAR);
		
		String result = "";
		try
		{
			result = new String(chatMessage, "euc-kr");
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return result.trim();
	}
	
	public String getChatTime(byte[] bo)
	{
		byte[] time = new byte[4];
        System.arraycopy(bo, TIME_START, time, 0, 4);
        
        ByteBuffer b = ByteBuffer.wrap(time);
	    b.order(ByteOrder.LITTLE_ENDIAN);
	    int values = b.getInt();
		// Time is a decimal-packed int: 143059 gives 143059/10000%100 = 14 and 143059/100%100 =
		// 30, so "14:30"; the last two digits are dropped.
		String timeStr = String.format("%02d", values / 10000 % 100) + ":" + String.format("%02d", values / 100 % 100);
		SB_DLog.d("time", "time : " + timeStr
				+ " : " + values
				+ " : " + String.format("%02d", values / 10000 % 100)
				+ " : " + String.format("%02d", values / 100 % 100));
		
		return timeStr.trim();
	}
	
	public String getChatTimeHistory(byte[] bo)
	{
		byte[] time = new byte[4];
        System.arraycopy(bo, TIME_START, time, 0, 4);
        
        SB_DLog.d("time content",
        		bytesToHex(time));
        
        ByteBuffer b = ByteBuffer.wrap(time);
	    b.order(ByteOrder.LITTLE_ENDIAN);
	    int values = b.getInt();
		String timeStr = String.format("%02d", values / 10000 % 100) + ":" + String.format("%02d", values / 100 % 100);
	
		return timeStr.trim();
	}
	
	/**
	 * improvedIndex shifts the start of the record; every caller shown passes 0.
	 */
	private int getFontColor(byte[] bo, int improvedIndex)
	{
		// 글자색
		byte[] color = new byte[4];
        // The color takes four bytes at offset 8, and only the first three are used, as red, green
        // and blue: 12 34 56 00 gives Color.argb(255, 0x12, 0x34, 0x56).
        System.arraycopy(bo, improvedIndex + 8, color, 0, 4);
        String hex = bytesToHex(color);
        String rHex = hex.substring(0, 2);
        String gHex = hex.substring(2, 4);
        String bHex = hex.substring(4, 6);
		
		return Color.argb(0xFF, Integer.parseInt(rHex, 16), Integer.parseInt(gHex, 16), Integer.parseInt(bHex, 16));
	}
	
	private boolean getFontBold(byte[] bo, int improvedIndex)
	{
		// 글자Bold
		return bo[improvedIndex + 804] != 0;
	}
	
	public int getFontColor(byte[] bo)
	{
		return getFontColor(bo, 0);
	}
	
	public int getFontColorHistory(byte[] bo)
	{
		return getFontColor(bo, 0);
	}
	
	public boolean getFontBold(byte[] bo)
	{
		return getFontBold(bo, 0);
	}
	
	public boolean getFontBoldHistory(byte[] bo)
	{
		return getFontBold(bo, 0);
	}
	
	public int getSize()
	{
		// Matches GetPacketSize.chatPacketSize and is one past the master flag at 807.
		return 808;
	}
	
	private final static int MAX_CHAR = 64;
	private final static int CONTENT_START = 288;
	private final static int CONTENT_MAX_CHAR = 512;
	private final static int TIME_START = 800;
	
	final protected static char[] hexArray = "0123456789ABCDEF".toCharArray();
	/**
	 * Masks each byte with 0xFF so negative bytes map to 00-FF, e.g. -1 gives "FF"; the output is
	 * twice as long as the input.
	 */
	public static String bytesToHex(byte[] bytes)
	{
	    char[] hexChars = new char[bytes.length * 2];
	    for ( int j = 0; j < bytes.length; j++ )
	    {
	        int v = bytes[j] & 0xFF;
	        hexChars[j * 2] = hexArray[v >>> 4];
	        hexChars[j * 2 + 1] = hexArray[v & 0x0F];
	    }
	    return new String(hexChars);
	}
	
	public void release()
	{
		
	}
}
