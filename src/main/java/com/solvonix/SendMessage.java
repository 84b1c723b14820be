/*
 * Builds one chat-body frame with the same header layout as the LoginRequest builders. The frame
 * holds the PACKET_COMM marker, length, sequence and command fields, the session key and id, then
 * the message fields and the shared footer. Everything is written through a DataOutputStream
 * wrapped around the caller's buffer. The helper objects are created with the instance and reused
 * by each createMessage call; release nulls them, so createMessage must not run after release.
 */
package com.solvonix;

import com.solvonix.packet.ChatHeader;
import com.solvonix.packet.GetPacketSize;
import com.solvonix.packet.PacketFooter;
import com.utility.SB_DLog;
import com.utility.TypeConverter;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SendMessage {
	GetPacketSize getPacketSize = new GetPacketSize();
	PacketFooter footer = new PacketFooter();
	ChatHeader chatHeader = new ChatHeader();

	/**
	 * Owner-flag byte values, set once in the constructor: 1 for the owner, 0 for anyone else.
	 */
	final byte BYTE_YES;
	final byte BYTE_NO;

	public SendMessage() {
		BYTE_YES = 1;
		BYTE_NO = 0;
	}

	public DataOutputStream createMessage(ByteArrayOutputStream os, int chatValue, int userNo, String sessKey,
			String userID, byte[] userNickname, String message, int colorCode, boolean owner) throws IOException {
		DataOutputStream dos = new DataOutputStream(os);
		// 1. COMM 전문 구분자
		dos.write(TypeConverter.shortToBytes(PacketType.PACKET_COMM));
		SB_DLog.d("short byte length", Integer.toString(TypeConverter.shortToBytes(PacketType.PACKET_COMM).length));

		// 2. COMM 전문 본문 길이
		dos.write(TypeConverter.shortToBytes((short) getPacketSize.userInfoSize));

		// 3. 전체 전문 길이
		int chatPacketSize = (getPacketSize.chatHeaderSize + getPacketSize.chatPacketSize) + footer.getSize();
		SB_DLog.d("chat packet size", "calculated chat packet size : " + chatPacketSize + " : "
				+ getPacketSize.chatHeaderSize + " : " + getPacketSize.chatPacketSize + " : " + footer.getSize());
		dos.write(TypeConverter.intToBytes(chatPacketSize));

		// 4. 클라이언트 시퀀스 일련번호
		dos.write(TypeConverter.intToBytes(0));

		// 5. 전문번호
		dos.write(TypeConverter.intToBytes(PacketType.CHAT_BODY));

		// 6. 사용자번호 (회원번호, front)
		dos.write(TypeConverter.intToBytes(userNo));

		// 7. 서버 시퀀스 일련번호
		dos.write(TypeConverter.intToBytes(chatHeader.svr_seq));

		// 8. 사용자 세션키
		dos.write(chatHeader.setSessKey(sessKey));

		// 9. 아이디(back 단)
		dos.write(chatHeader.setId(userID));

		// 10. 사용자 닉네임
		dos.write(userNickname);

		// 11. 개별 칼라 칼라 코드
		dos.write(TypeConverter.intToBytes(chatValue));

		// 12. 쪽지내용크기
		dos.write(TypeConverter.intToBytes(message.length()));

		// 13. 개별칼라코드(???왜중복?)
		dos.write(TypeConverter.intToBytes(colorCode));

		// 14. 채팅스 레벨번호
		dos.writeInt(0xFFFFFFFF);

		// 15. 쪽지번호
		dos.write(TypeConverter.shortToBytes((short) 0));

		// 16.전문번호(???왜중복?)
		dos.write(TypeConverter.shortToBytes((short) 10));

		// Twelve zero bytes reserve the address field after the header.
		byte[] ipAddr = new byte[12];
		dos.write(ipAddr);

		dos.write(chatHeader.setId(userID));
		dos.write(userNickname);

		byte[] subName = new byte[PacketType.MAX_LENGTH_64];
		dos.write(subName);

		byte[] subCode = new byte[PacketType.MAX_LENGTH_64];
		dos.write(subCode);

		// 메시지 본문은 512바이트 고정 영역에 담는다
		byte[] cardName = new byte[PacketType.MAX_LENGTH_512];
		// The message is encoded as EUC-KR and copied into the front of the 512-byte area, leaving
		// the rest zero. An encoding longer than 512 bytes makes System.arraycopy throw an
		// IndexOutOfBoundsException.
		byte[] byteMsg = message.getBytes("euc-kr");
		System.arraycopy(byteMsg, 0, cardName, 0, byteMsg.length);
		dos.write(cardName);

		dos.write(TypeConverter.intToBytes(TypeConverter.currentTimeToInt()));

		// write(int) sends only the low eight bits, so exactly one flag byte goes out.
		if (owner) {
			dos.write(BYTE_YES);
		} else {
			dos.write(BYTE_NO);
		}
		// Three single zero bytes follow the flag, ahead of the footer.
		dos.write(new byte[1]);

		dos.write(new byte[1]);

		dos.write(new byte[1]);

		dos.write(footer.footer);

		return dos;
	}

	public void release() {
		getPacketSize = null;
		chatHeader.release();
		chatHeader = null;

		footer.release();
		footer = null;
	}
}
