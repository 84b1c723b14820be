/*
 * Parses one media frame header from a ByteBuffer and carries its payload. The constructor
 * consumes 20 bytes in the buffer's current byte order: format, channel, data size, width, height
 * and tick. The payload is attached later with setData. For split-keyframe frames,
 * getSplitKeyframeHeader inflates the start of the zlib-compressed payload to read a sub-header of
 * five little-endian ints and caches it.
 */
package com.solvonix.packet;

import com.solvonix.MediaData;
import com.solvonix.MediaData.EDataFormat;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class MediaDataPacket
{
	private MediaData.EDataFormat mDataFormat = null;
	private int mChannel = 0;
	private int mDataSize = 0;
	private int mCurWidth = 0;
	private int mCurHeight = 0;
	private long mTick = 0;
	
	private byte[] mData = null;
	
	private SplitKeyframeHeader mSplitKeyframeHeader = null;
	
	public MediaDataPacket(ByteBuffer byteBuffer)
	{
		// The read order fixes the wire layout: int, int, int, short, short, int. Each get
		// advances the position, so the caller's buffer ends just past the header.
		mDataFormat = MediaDataPacket.valueToDataFormat(byteBuffer.getInt());
		mChannel 	= byteBuffer.getInt();
		mDataSize	= byteBuffer.getInt();
		// Shorts are sign-extended, so a width field of 0xFFFF reads as -1.
		mCurWidth 	= byteBuffer.getShort();
		mCurHeight	= byteBuffer.getShort();
		// The tick is a 4-byte int widened to long, so raw values at or above 2^31 come out
		// negative.
		mTick		= byteBuffer.getInt();
	}
	
	public static EDataFormat valueToDataFormat(int value)
	{
		EDataFormat dataFormat = null;
		// Unknown codes fall back to _dfNone, the same as code 0, so a bad value cannot be told
		// from an empty format.
		switch (value)
		{
		case 0: dataFormat = EDataFormat._dfNone;
				break;
		case 1:	dataFormat = EDataFormat._dfKeyFrame;
				break;
		case 2:	dataFormat = EDataFormat._dfScreen;
				break;
		case 3:	dataFormat = EDataFormat._dfSplitData;
				break;
		case 4:	dataFormat = EDataFormat._dfClear;
				break;
		case 5:	dataFormat = EDataFormat._dfVoice;
				break;
		case 6:	dataFormat = EDataFormat._dfText;
				break;
		case 7:	dataFormat = EDataFormat._dfMessage;
				break;
		case 8:	dataFormat = EDataFormat._dfCommand;
				break;
		case 9: dataFormat = EDataFormat._dfSplitKeyframe;
				break;
		default: dataFormat	= EDataFormat._dfNone;	
				break;
		}
		return dataFormat;
	}
	
	public void setData(byte[] data)
	{
		// Stores the caller's array by reference; getSplitKeyframeHeader needs it set before it
		// runs.
		mData = data;
	}
	
	public EDataFormat getDataFormat()
	{
		return mDataFormat;
	}
	
	public int getChannel()
	{
		return mChannel;
	}
	
	public int getDataSize()
	{
		return mDataSize;
	}
	
	public int getCurWidth()
	{
		return mCurWidth;
	}
	
	public int getCurHeight()
	{
		return mCurHeight;	
	}
	
	public long getTick()
	{
		return mTick;
	}
	
	public byte[] getData()
	{
		return mData;
	}
	
	public SplitKeyframeHeader getSplitKeyframeHeader()
	{
		// Other formats get null without touching the payload.
		if(EDataFormat._dfSplitKeyframe != mDataFormat)
			return null;
		
		byte[] temp = new byte[4];
		// Ended below, so its native memory is freed at once.
		Inflater inflater = new Inflater();
		
		// A null payload makes setInput throw NullPointerException.
		inflater.setInput(getData());
		
		int total_size = 0;
		int Offset = 0;
		int Size = 0;
		int Unit = 0;
		int UnitHeight = 0;
		
		try
		{
			// Each inflate fills up to the four bytes of temp; the five calls decode total size,
			// offset, size, unit and unit height, in that order.
			inflater.inflate(temp);
			total_size = ByteBuffer.wrap(temp).order(ByteOrder.LITTLE_ENDIAN).getInt();
			inflater.inflate(temp);
			Offset = ByteBuffer.wrap(temp).order(ByteOrder.LITTLE_ENDIAN).getInt();
			inflater.inflate(temp);
			Size = ByteBuffer.wrap(temp).order(ByteOrder.LITTLE_ENDIAN).getInt();
			inflater.inflate(temp);
			Unit = ByteBuffer.wrap(temp).order(ByteOrder.LITTLE_ENDIAN).getInt();
			inflater.inflate(temp);
			UnitHeight = ByteBuffer.wrap(temp).order(ByteOrder.LITTLE_ENDIAN).getInt();
		} catch (DataFormatException e)
		{
			e.printStackTrace();
			return null;
		} finally
		{
			inflater.end();
		}
		// Each call decompresses again and replaces the cached header.
		mSplitKeyframeHeader = new SplitKeyframeHeader(total_size, Offset, Size, Unit, UnitHeight);
		return mSplitKeyframeHeader;
	}
	
	public class SplitKeyframeHeader
	{
		int	m_Total_size;
		int	m_Offset;
		int	m_Size;
		int	m_Unit;
		int	m_UnitHeight;
		
		public SplitKeyframeHeader(int total_size, int Offset, int Size, int Unit, int UnitHeight)
		{
			m_Total_size = total_size;
			m_Offset = Offset;
			m_Size = Size;
			m_Unit = Unit;
			m_UnitHeight = UnitHeight;
		}
		
		
		public int getTotalSize()
		{
			return m_Total_size;
		}
		
		public int getOffset()
		{
			return m_Offset;
		}
		
		public int getSize()
		{
			return m_Size;
		}
		
		public int getUnit()
		{
			return m_Unit;
		}
		
		public int getUnitHeight()
		{
			return m_UnitHeight;
		}
		
		@Override
		public String toString()
		{
			return "m_Total_size = " + Integer.toString(m_Total_size) + 
					", m_Offset = " + Integer.toString(m_Offset) +
					", m_Size = " + Integer.toString(m_Size) +
					", m_Unit = " + Integer.toString(m_Unit);
		}
	}
}
