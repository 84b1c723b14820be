package com.solvonix;

import com.solvonix.packet.ChatHeader;
import com.solvonix.packet.GetPacketSize;
import com.solvonix.packet.PacketFooter;
import com.solvonix.packet.UserInfo;
import com.utility.SB_DLog;
import com.utility.TypeConverter;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Builds outgoing chat-server packets in a fixed order: a short type marker, a short body length,
 * an int total length, then a common header, a body and the footer. Each method writes in field
 * order, so reordering any write shifts every later field on the wire.
 */
public class LoginRequest {

	ChatHeader chatHeader = new ChatHeader();
	UserInfo userInfo = new UserInfo();
	PacketFooter footer = new PacketFooter();
	GetPacketSize getPacketSize = new GetPacketSize();

	public LoginRequest() {
	}

	/**
	 * 초기 채팅서버 연결
	 */
	public DataOutputStream initialRequest(ByteArrayOutputStream os, String clubId, String sessKey, String userId,
			int userNo, int regVoice, int connType) throws IOException {

		// Wraps the caller's buffer without resetting it, so anything already in os stays ahead of
		// this packet.
		DataOutputStream dos = new DataOutputStream(os);

		// 1. COMM 전문 구분자
		dos.write(TypeConverter.shortToBytes(PacketType.PACKET_COMM));

		// 2. COMM 전문 본문 길이
		dos.write(TypeConverter.shortToBytes((short) getPacketSize.userInfoSize));

		// 3. 전체 전문 길이
		int packet_size = (getPacketSize.chatHeaderSize + getPacketSize.userInfoSize) + footer.getSize();
		// The total length is computed from size constants and never checked against dos.size();
		// the log line below is the only place the two can be compared.
		dos.write(TypeConverter.intToBytes(packet_size));

		// 4. 클라이언트 시퀀스 일련번호
		dos.write(TypeConverter.intToBytes(0));

		// 5. 전문번호
		dos.write(TypeConverter.intToBytes(PacketType.COMMAND_LOGIN_OK));

		// 6. 사용자번호 (회원번호, front)
		dos.write(TypeConverter.intToBytes(userNo));

		// 7. 서버 시퀀스 일련번호
		dos.write(TypeConverter.intToBytes(chatHeader.svr_seq));

		// 8. 사용자 세션키
		dos.write(chatHeader.setSessKey(sessKey));

		// 9. 아이디(back 단)
		dos.write(chatHeader.setId(userId));

		// 10. 별명 (빈 값)
		dos.write(chatHeader.setNick(""));

		// 11. Body GUBUN
		dos.write(TypeConverter.intToBytes(9000));

		// 12. 음성사용 여부
		dos.write(TypeConverter.intToBytes(regVoice));

		// 13. 접속 구분
		dos.write(TypeConverter.intToBytes(connType));

		// 14. COMM 수신/송신 = 0
		byte[] b = new byte[1];
		// Fields 14 to 17 are one zero byte each, written one after another; all four must stay so
		// the club id lands at the expected offset.
		b[0] = 0x00;
		dos.write(b);

		// 15. , 내용 저장 = 0
		b[0] = 0x00;
		dos.write(b);

		// 16. , 개인 대화 저장 = 0
		b[0] = 0x00;
		dos.write(b);

		// 17. , 대화 저장 = 0
		b[0] = 0x00;
		dos.write(b);

		// 18. 사용자 아이디
		dos.write(chatHeader.setId(userId));

		// 19. 사용자 별명
		dos.write(chatHeader.setNick(""));

		// 20. 클럽 아이디
		dos.write(chatHeader.setClubId(clubId));

		// 21. 전문 Footer
		dos.write(footer.footer);

		// Logs the computed length beside the bytes actually written, so a mismatch in the field
		// layout shows up here.
		SB_DLog.d("total packet size", Integer.toString(packet_size) + " : " + dos.size());

		// Returns the stream still open and unflushed; the bytes are read from the caller's
		// ByteArrayOutputStream.
		return dos;
	}

	/**
	 * 채팅서버 로그인
	 */
	public DataOutputStream loginRequest(ByteArrayOutputStream os, String sessKey, String userId, byte[] bUserKey,
			byte[] bNickName, int regVoice) throws IOException {

		// The body length here is the raw nickname array length, cast to short, so a nickname
		// longer than 32767 bytes wraps to a negative value.
		DataOutputStream dos = new DataOutputStream(os);

		// 1. chatting 전문 구분자
		dos.write(TypeConverter.shortToBytes(PacketType.PACKET_COMM));

		// 2. COMM 전문 본문 길이
		dos.write(TypeConverter.shortToBytes((short) bNickName.length));

		// 3. 전체 전문 길이
		int packetSize = (getPacketSize.chatHeaderSize + bNickName.length) + footer.getSize();
		// Total length counts only the header, the nickname and the footer; bUserKey is written
		// below but is not part of this sum.
		dos.write(TypeConverter.intToBytes(packetSize));

		// 4. 클라이언트 시퀀스 일련번호
		dos.write(TypeConverter.intToBytes(0));

		// 5. 전문번호
		dos.write(TypeConverter.intToBytes(PacketType.CHAT_LOG_IN));

		// 6. 사용자번호 (회원번호, front)
		dos.write(TypeConverter.intToBytes(regVoice));

		// 7. 서버 시퀀스 일련번호
		dos.write(TypeConverter.intToBytes(chatHeader.svr_seq));

		// 8. 사용자 세션키
		dos.write(chatHeader.setSessKey(sessKey));

		// 9. 아이디(back 단)
		dos.write(chatHeader.setId(userId));

		// 10. 사용자 키
		dos.write(bUserKey);

		// 11. 회원 닉네임
		dos.write(bNickName);

		// 12. 전문 Footer
		dos.write(footer.footer);

		return dos;
	}

	/**
	 * 채팅서버 방입장
	 */
	public DataOutputStream requestRoomEnter(ByteArrayOutputStream os, String sessKey, String userId, byte[] bClubID,
			byte[] bRoomNo, byte[] bValue, int regVoice) throws IOException {

		// Each byte array is written as given, with no padding, so callers must supply arrays
		// already sized to the field widths.
		DataOutputStream dos = new DataOutputStream(os);

		// 1. chatting 전문 구분자
		dos.write(TypeConverter.shortToBytes(PacketType.PACKET_COMM));

		// 2. COMM 전문 본문 길이
		dos.write(TypeConverter.shortToBytes((short) bRoomNo.length));

		// 3. 전체 전문 길이
		int packetSize = (getPacketSize.chatHeaderSize + bRoomNo.length + bValue.length) + footer.getSize();
		// Sums the room number and extra value but not bClubID, while all three are written below.
		dos.write(TypeConverter.intToBytes(packetSize));

		// 4. 클라이언트 시퀀스 일련번호
		dos.write(TypeConverter.intToBytes(0));

		// 5. 전문번호
		dos.write(TypeConverter.intToBytes(PacketType.CREATE_CHAT_ROOM));

		// 6. 사용자번호 (회원번호, front)
		dos.write(TypeConverter.intToBytes(regVoice));

		// 7. 서버 시퀀스 일련번호
		dos.write(TypeConverter.intToBytes(chatHeader.svr_seq));

		// 8. 사용자 세션키
		dos.write(chatHeader.setSessKey(sessKey));

		// 9. 아이디(back 단)
		dos.write(chatHeader.setId(userId));

		// 10. 클럽 아이디
		dos.write(bClubID);

		// 11. 방번호
		dos.write(bRoomNo);

		// 12. 부가 값
		dos.write(bValue);

		// 13. 전문 Footer
		dos.write(footer.footer);

		return dos;
	}

	/**
	 * Requests a broadcast address. The session id slot and the later id field both carry
	 * tmpChatNo, and broadNo is written twice: once as the broadcast number and once in the
	 * nickname slot.
	 */
	public DataOutputStream requestBroadIp(ByteArrayOutputStream os, String clubId, String sessKey, String tmpChatNo,
			byte[] broadNo, int regVoice) throws IOException {

		DataOutputStream dos = new DataOutputStream(os);

		// 1. COMM 전문 구분자
		dos.write(TypeConverter.shortToBytes(PacketType.PACKET_COMM));

		// 2. COMM 전문 본문 길이
		dos.write(TypeConverter.shortToBytes((short) getPacketSize.broadIpAddrSize));

		// 3. 전체 전문 길이
		int packet_size = (getPacketSize.chatHeaderSize + getPacketSize.broadIpAddrSize) + footer.getSize();
		// The body-length short and this total both come from broadIpAddrSize, so the fixed-width
		// helpers below must together match that size.
		dos.write(TypeConverter.intToBytes(packet_size));

		// 4. 클라이언트 시퀀스 일련번호
		dos.write(TypeConverter.intToBytes(0));

		// 5. 전문번호
		dos.write(TypeConverter.intToBytes(PacketType.REQ_BROAD_IPADDR));

		// 6. 사용자번호 (회원번호, front)
		dos.write(TypeConverter.intToBytes(regVoice));

		// 7. 서버 시퀀스 일련번호
		dos.write(TypeConverter.intToBytes(chatHeader.svr_seq));

		// 8. 사용자 세션키
		dos.write(chatHeader.setSessKey(sessKey));

		// 9. 아이디(back 단)
		dos.write(chatHeader.setId(tmpChatNo));

		// 10. 방송 번호
		dos.write(broadNo);

		// 11. 전문 Header - clubId
		dos.write(chatHeader.setClubId(clubId));

		// 12. 전문 Header - id
		dos.write(chatHeader.setId(tmpChatNo));

		// 13. 전문 Header - nick name
		dos.write(broadNo);

		// 14. 전문 Header - IP Address
		dos.write(chatHeader.setIpAddr(""));

		// 15. 전문 Header - port
		dos.writeInt(0);

		// 16. 전문 Footer
		dos.write(footer.footer);

		return dos;
	}

	/**
	 * Drops the helpers; no packet method can be called after this, since they dereference the
	 * nulled fields.
	 */
	public void release() {
		getPacketSize = null;

		chatHeader.release();
		chatHeader = null;

		footer.release();
		footer = null;

		userInfo.release();
		userInfo = null;
	}
}
