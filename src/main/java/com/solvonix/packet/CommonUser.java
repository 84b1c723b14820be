/*
 * Parses a 136-byte user record into a room index, id and nickname; a null or wrong-length input
 * returns false and leaves the fields unchanged.
 */
package com.solvonix.packet;

import com.utility.TypeConverter;

public class CommonUser
{
	public int roomIndex;
	public String userId;
	public String userNickname;
	
	public boolean parse(byte[] data)
	{
		// 길이 검사
		if(data == null || data.length != 136)
			return false;
		
		// 구간 설정
		byte[] roomIndex = new byte[4];
		byte[] userId = new byte[64];
		byte[] userNickname = new byte[64];
		
		// 데이터 분리
		System.arraycopy(data, 0, roomIndex, 0, roomIndex.length);
		System.arraycopy(data, 4, userId, 0, userId.length);
		// The id spans bytes 4-67 and the nickname 68-131; the last four bytes of the record are
		// not read.
		System.arraycopy(data, 68, userNickname, 0, userNickname.length);
		
		// 데이터 변환
		this.roomIndex = TypeConverter.byteToInt(roomIndex);
		this.userId = TypeConverter.cutGarbageByteToString(userId);
		this.userNickname = TypeConverter.cutGarbageByteToString(userNickname);
		
		return true;
	}
}
