package com.gallaVik;

import com.utility.SB_DLog;
import com.utility.TypeConverter;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 화면 데이터 포맷에 따라 가공된 pot header data 클래스
 * pot 서버로 부터 전달 받은 데이터를 보관한다.
 * 
 *
 */
public class MediaHeader implements IA2Reqeust {

	private final String TAG = "MediaHeader";
	/**
	 * Matches the fields read in parseByteBuffer: 4+4+4+2+2+4 = 20 bytes.
	 */
	public static final int SIZE = 20;
	public Defines.MEDIA_FORMAT dataFormat;
	public int channelInfo;
	public int bodySize;
	public short width;
	public short height;
	public int tick;
		
	/**
	 * Only format and body size are set. Zero width and height make the decoder keep its current
	 * resource size.
	 */
	public MediaHeader(Defines.MEDIA_FORMAT dataFormat, int size){
		this.dataFormat = dataFormat;
		this.channelInfo = 0;
		this.bodySize = size;
		this.width = 0;
		this.height = 0;
		this.tick = 0;
	}

	public MediaHeader(DataInputStream dis) throws IOException {
		parseByteBuffer(dis);
	}

	/**
	 * DataInputStream reads big-endian, and every field is byte-reversed, so the wire values are
	 * little-endian. The field order must stay in step with getBuffer.
	 */
	public void parseByteBuffer(DataInputStream dis) throws IOException {
		dataFormat = Defines.MEDIA_FORMAT.define(Integer.reverseBytes(dis.readInt()));
		channelInfo = Integer.reverseBytes(dis.readInt());
		bodySize = Integer.reverseBytes(dis.readInt());
 		width = Short.reverseBytes(dis.readShort());
		height = Short.reverseBytes(dis.readShort());
		tick = Integer.reverseBytes(dis.readInt());
	}

	@Override
	public byte[] getBuffer() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		
		// The field order mirrors parseByteBuffer; the byte order comes from TypeConverter.
		dos.write(TypeConverter.intToBytes(dataFormat.Int()));
		dos.write(TypeConverter.intToBytes(channelInfo));
		dos.write(TypeConverter.intToBytes(bodySize));
		dos.write(TypeConverter.shortToBytes(width));
		dos.write(TypeConverter.shortToBytes(height));
		dos.write(TypeConverter.intToBytes(tick));
		return baos.toByteArray();
	}
	
	@Override
	public void printLog() {
		SB_DLog.d(TAG, "-----------MediaHeader ------------");
		SB_DLog.d(TAG, "dataFormat : " + dataFormat);
		SB_DLog.d(TAG, "channelInfo : " + channelInfo);
		SB_DLog.d(TAG, "bodySize : " + bodySize);
		SB_DLog.d(TAG, "width : " + width);
		SB_DLog.d(TAG, "height : " + height);
		SB_DLog.d(TAG, "tick : " + tick);
	}

	public void printType(){
		SB_DLog.d(TAG, "---MediaHeader:" + dataFormat + " -----");
	}
}
