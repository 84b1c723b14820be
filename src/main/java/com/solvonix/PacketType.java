/*
 * Holds the frame markers, command numbers, field sizes and small code sets used by the chat
 * packet builders, all as compile-time constants with no state or methods. Each builder in the
 * document starts a frame with PACKET_COMM as a two-byte value, then writes an int command number
 * from here as the frame's fifth field. Examples are CHAT_BODY in SendMessage, and CHAT_LOG_IN,
 * CREATE_CHAT_ROOM and REQ_BROAD_IPADDR in LoginRequest. Static final primitives with constant
 * initialisers are inlined into the classes that use them, so a changed value only reaches callers
 * that are recompiled.
 */
package com.solvonix;

/**
 * 각종 패킷 및 상수
 * 
 */
public class PacketType {
	/**
	 * Written with shortToBytes as the first field of every frame the builders in this document
	 * produce; it is declared short so it matches that two-byte field.
	 */
	public static final short PACKET_COMM = 1000;
	/**
	 * Has the same short type as PACKET_COMM, so it fits the same two-byte marker field.
	 */
	public static final short PACKET_FILE = 2000;

	// 1. 시스템 제어 (10000~19999)
	public static final int CHANGE_CHAT_ROOM = 10002;

	// 2. 클라이언트 서비스 (20000~29999)
	public static final int CHAT_LOG_IN = 20001; // 로그인 REQ
	public static final int CHAT_LOG_OUT = 20002; // 로그아웃 REQ
	/**
	 * Shares the value 20030 with CHAT_VOICE_MIC_OFF. A receiver keyed on the command number
	 * cannot tell the two apart, and Java rejects both as case labels in one switch over that
	 * number.
	 */
	public static final int CHAT_INNER_BROAD_DISCONNECT = 20030; // 서버에서 들어옴
	public static final int ONE_CHAT_IN_MSG = 20035; // 1:1 채팅 들어옴 - server에서
	public static final int ONE_CHAT_OUT_MSG = 20033; // 1:1 채팅 나감 - client가 나감
	public static final int REQ_ONEONECHAT = 20128; // 상대방 ID 쪽지 REQ
	public static final int CAHT_INVITE = 20010; // 채팅 초대 REQ
	public static final int CHAT_BODY = 20008; // 방안에서 쪽지 발송
	public static final int CHAT_TOTAL_NOTE = 20036; // 1:N 채팅 쪽지
	
	public static final int REQ_JONGMOK_COUNSEL = 20124; // 반 수신 대화 REQ
	public static final int CHAT_INSERT_IMAGE = 20070; // 화면에 첨부
	public static final int CHAT_INNER_DOWNLOAD_APP = 20080; // CHAT 프로그램 재설치
	public static final int SEND_JONGMOK_COUNSEL = 20129; // 상담 정보제출
	public static final int CHAT_INNER_DOWNLOAD_DIS = 20081; // 모든클라이언트 다운로드 하지마세요
	public static final int REQ_COUNSEL_LIST = 20125;
	public static final int CHAT_FILE_UPLOAD = 20066;
	public static final int CHAT_DOWNLOAD_SEND = 20048;
	public static final int CHAT_DOWNLOAD_RECEIVE = 20049;
	public static final int CHAT_LOG_MSG = 20067;
	
	public static final int CHAT_BODY_INSERT_AVI = 20027;
	public static final int CHAT_BODY_INSERT_IMAGE = 20026;
	public static final int CHAT_BODY_INSERT_CHART = 20025;
	public static final int CHAT_AVI_MSG = 20028;
	public static final int CHAT_JONGMOKLIST_INDEX = 20024;
	public static final int CHAT_NOTE = 20009; // 채팅창 발언
	public static final int SNED_JONGMOK_RECORDING = 20130; // 녹화요청
	public static final int CHAT_CAPTURE_PATH = 20051;
	/**
	 * Pairs with CHAT_D_CONNECT_OK, declared below: 90030 and 90031.
	 */
	public static final int CHAT_D_CONNECT_NOT = 90031;
	public static final int REQ_GROUP_LIST=20121;
	public static final int REQ_JONGMOK_FINISH=20131;
	public static final int REQ_CHATROOM_USER=20127;
	/**
	 * Pairs with RECORD_STOP, declared further down: 20401 and 20402.
	 */
	public static final int RECORD_START=20401;
	

	public static final int CHAT_REST_IN = 20012;
	public static final int CHAT_REST_OUT = 20013;
	public static final int CHAT_INUSER_INFO = 20004; // 전체 채팅방 정보 가져옴 - 로그인!
	public static final int CHAT_OUTUSER_INFO = 20003; // 채팅서버에서 나감
	
	
	public static final int CHAT_D_CONNECT_OK = 90030;
	public static final int CHAT_FILE_DOWN_COMPLETE = 20161;
	public static final int CHAT_FILE_DOWNLOAD = 20050;
	public static final int CHAT_INNER_IMAGECAPTURE = 20055;
	public static final int CHAT_INNER_IMAGEDOWN = 20052;
	public static final int GETIN_CHAT_ROOM_FAIL = 20054;
	public static final int REQ_CHATROOM_INFO=20126;

	public static final int BROAD_PANEL_SHOW = 20021;
	public static final int BROAD_PANEL_HIDE = 20022;

	public static final int CHAT_VOICE_APPOINT = 20017;
	public static final int CHAT_VOICE_DISMISSAL = 20018;
	public static final int CHAT_VOICE_IPADDR = 20029;
	public static final int CHAT_VOICE_MIC_OFF = 20030;
	public static final int CHAT_VOICE_ADMIN_FAIL = 20031;
	public static final int CHAT_VOICE_ADMIN_GIVE = 20034;
	
	// 3. 관리자 제어 (50000~59999)
	public static final int NOTIFY_LOGIN_ALREADY = 90100;
	
	
	
	/**
	 * Comes right after REQ_CTRL_INFO and RES_CTRL_INFO, 52041 and 52042, which are declared
	 * further down.
	 */
	public static final int CHG_CTRL_INFO = 52043; 	// 존 시계 동기화
	/**
	 * Each shared-memory response is its request plus one, for example REQ_SHM_RESRC 52031 with
	 * RES_SHM_RESRC 52032, and REQ_SHM_USER 51011 with RES_SHM_USER 51012.
	 */
	public static final int REQ_SHM_RESRC = 52031;	// 자원 변경   요청
	public static final int RES_SHM_RESRC = 52032;	// 자원 변경   응답
	public static final int	REQ_SHM_ROOMUSER = 52021;
	public static final int RES_SHM_ROOMUSER = 52022;
	public static final int	REQ_SHM_ROOM = 52011;
	public static final int RES_SHM_ROOM = 52012;
	public static final int REQ_SHM_USERROOM = 51021;
	public static final int RES_SHM_USERROOM = 51022;
	public static final int REQ_SHM_USER = 51011;
	public static final int RES_SHM_USER = 51012;
	public static final int NOTIFY_LOGIN_OTHER = 90101;	// 중복 로그인 메시지
	public static final int ALARM_MSG = 53000;//운영사랑 서버 점검관련 메세지

	// 이외의 것들 : 대기중
	public static final int GETIN_CHAT_ROOM = 10003;
	public static final int MASTER_DISCONNECT = 99000;
	public static final int HEART_BIT_CLI = 91001;
	
	public static final int CHAT_CHANGE_NICK = 20011;
	public static final int REQ_DAEGIUSER_LIST = 20123;
	public static final int CHAT_CHIEF_APPOINT = 20015;
	
	public static final int DECLAR_CHAT_ROOM = 10007;
	public static final int RECORD_STOP = 20402;
	public static final int REQ_CHATROOM_LIST = 20122;
	
	
	
	

	public static final int DISP_ROOMINFO_COMM = 80015;
	
	public static final int FILE_ERROR_LOG = 92001;
	public static final int ENTER_ROOM_LOG = 92002;
	public static final int EXIT_ROOM_LOG = 92003;
	public static final int CHAT_INNER_FILEDOWN = 20053;
	public static final int BROAD_INSERT_IMAGE = 20071;
	
	
	public static final int REQ_DELETE_ROOM_BY_MANAGER = 20151;
	public static final int REQ_CHAT_HISTORY = 20150;
	public static final int REQ_CHAT_EMERGENCY_NOTE = 20162;
	public static final int REQ_USER_INFO = 20160;
	public static final int CHAT_BAN_USER = 20014;
	public static final int CHAT_CHIEF_DISMISSAL = 20016;

	/**
	 * COMMAND_OK 90004 and COMMAND_NOT 90005 belong to the gap-free 90001 to 90014 block of reply
	 * codes, which runs from COMMAND_ACK to COMMAND_INVITE_CANCEL.
	 */
	public static final int COMMAND_NOT = 90005;
	public static final int COMMAND_OK = 90004;
	public static final int COMMAND_INVITE_ACK = 90009;
	/**
	 * Each acknowledgement has its negative reply one higher: COMMAND_CHAT_ACK 90007 with
	 * COMMAND_CHAT_NAK 90008, and COMMAND_INVITE_ACK 90009 with COMMAND_INVITE_NAK 90010.
	 */
	public static final int COMMAND_CHAT_ACK = 90007;
	public static final int DISP_AVI_INSERT = 80031;

	public static final int USER_INFO_CHANGE = 20005;
	public static final int DISP_CHAT_APPLY = 80004;
	public static final int COMMAND_INVITE_CANCEL = 90014;
	public static final int COMMAND_CHAT_CANCEL = 90013;
	public static final int DISP_ONEINE_CANCEL = 80017;
	public static final int DISP_WHISPER_REFUSAL = 80018;
	public static final int DELETE_CHAT_ROOM = 10005;

	// -----------------------------------

	public static final int SET_CHAT_ENABLE = 21011;
	/**
	 * Each enable value is odd and its disable value is the next number: 21011 with 21012, and
	 * 21021 with 21022.
	 */
	public static final int SET_CHAT_DISABLE = 21012;
	public static final int SET_WHISPER_ENABLE = 21021;
	public static final int SET_WHISPER_DISABLE = 21022;

	// 노트 ---------------------------------

	public static final int STOCKCOUNSEL_REQ_LIST = 22001; // 요청
	public static final int STOCKCOUNSEL_ADD = 22002; // 저장
	public static final int STOCKCOUNSEL_DELETE = 22003; // 삭제
	public static final int STOCKCOUNSEL_UPDATE = 22004; // 수정

	public static final int EXISTS_CHAT_ROOM = 10006;
	/**
	 * These are int codes, separate from the short frame marker PACKET_COMM, 1000, even though
	 * their values sit next to it.
	 */
	public static final int ROOM_CREATE = 1001;
	public static final int ROOM_CHANGE = 1002;
	/**
	 * requestRoomEnter writes this as its command number. The chat-room codes from
	 * CREATE_CHAT_ROOM to SEARCH_CHAT_ROOM fill 10001 to 10009 with no gaps.
	 */
	public static final int CREATE_CHAT_ROOM = 10001;

	public static final int DISP_CAHT_REFUSAL = 80006;
	public static final int DISP_CHAT_SUCCESS = 80005;
	public static final int USER_LOCAL_SEARCH = 20007;
	public static final int DISP_IMAGE_SEND = 80021;
	public static final int ONE_CHAT_BODY = 20032;
	public static final int DISP_IMAGE_CAPTURE = 80022;

	public static final int DISP_FILE_SEND = 80032;
		

	/* Receive */
	public static final int COMMAND_LOGIN_OK = 90020;
	/**
	 * The block labelled Receive opens with COMMAND_LOGIN_OK, and initialRequest also writes that
	 * same value as the command number of the frame it sends.
	 */
	public static final int COMMAND_NONEXIST_CHATROOM = 90012;
	public static final int COMMAND_EXIST_CHATROOM = 90011;
	public static final int COMMAND_INVITE_NAK = 90010;
	public static final int COMMAND_CHAT_NAK = 90008;
	
	public static final int COMMAND_ENQ = 90003; // Server Check
	public static final int COMMAND_ACK = 90001;
	public static final int COMMAND_NAK = 90002;
	public static final int USER_INFO_SEARCH = 20006;
	public static final int COMMAND_ONEDAY = 90006;
	public static final int DISP_CHAT_CUT = 80007;
	public static final int GETOUT_CHAT_ROOM = 10004;
	public static final int REQ_JONGMOK_MASTER = 20601;
	
	public static final int RES_JONGMOK_MASTER = 20602;
	public static final int ENVIRM_CHAT_ROOM = 10008;
	
	public static final int REQ_CTRL_INFO = 52041;
	public static final int RES_CTRL_INFO = 52042;
	/**
	 * requestBroadIp sends REQ_BROAD_IPADDR, and RES_BROAD_IPADDR is one higher. The same step
	 * links REQ_BROAD_BCK, REQ_BROAD_SCHEDULE and REQ_JONGMOK_MASTER to their RES_ partners.
	 */
	public static final int	REQ_BROAD_IPADDR= 20201;
	public static final int RES_BROAD_IPADDR= 20202;
	
	public static final int REQ_RESRC_CLEAR = 20501;
	
	public static final int	REQ_BROAD_BCK= 20301;
	/**
	 * Apply, success and refusal codes take consecutive numbers in the 80000 block, as with slips
	 * 80001 to 80003 and DISP_ONEONE_APPLY 80012 to DISP_ONEONE_REFUSAL 80014.
	 */
	public static final int DISP_SLIP_APPLY = 80001;
	public static final int DISP_SLIP_REFUSAL = 80003;
	public static final int DISP_SLIP_SUCCESS = 80002;
	public static final int DISP_ONEONE_APPLY = 80012;
	public static final int DISP_ONEONE_SUCCESS = 80013;
	public static final int DISP_ONEONE_REFUSAL = 80014;
	public static final int DISP_INVITE_APPLY = 80008;
	public static final int DISP_INVITE_SUCCESS = 80009;
	public static final int DISP_INVITE_REFUSAL = 80010;
	public static final int DISP_INVITE_CUT = 80011;
	public static final int	RES_BROAD_BCK= 20302;
public static final int DISP_ONEONE_REQUEST = 80016;
	public static final int SEARCH_CHAT_ROOM = 10009;
	
	
	public static final int	REQ_BROAD_SCHEDULE= 20701;
	public static final int	RES_BROAD_SCHEDULE= 20702;

	
	
	// PacketSize
	public static final int MAX_LENGTH_4096 = 4096;
	/**
	 * Each MAX_LENGTH_ value equals its own suffix. SendMessage sizes its zero-filled 64-byte
	 * sub-name and sub-code fields and its 512-byte message area from MAX_LENGTH_64 and
	 * MAX_LENGTH_512.
	 */
	public static final int MAX_LENGTH_2048 = 2048;
	public static final int MAX_LENGTH_1024 = 1024;
	public static final int MAX_LENGTH_512 = 512;
	public static final int MAX_LENGTH_400 = 400;
	public static final int MAX_LENGTH_256 = 256;
	public static final int MAX_LENGTH_128 = 128;
	public static final int MAX_LENGTH_64 = 64;

	public static final int MAX_LENGTH_32 = 32;
	public static final int MAX_LENGTH_16 = 16;
	public static final int MAX_LENGTH_10240 = 10240;
	public static final int MAX_LENGTH_10 = 10;

	public static final int MAX_LENGTH_9 = 9;
	public static final int MAX_LENGTH_9216 = 9216;
	public static final int MAX_LENGTH_4 = 4;
	public static final int MAX_LENGTH_6 = 6;
	public static final int MAX_LENGTH_5 = 5;
	public static final int MAX_LENGTH_8192 = 8192;
	public static final int MAX_LENGTH_8 = 8;
	public static final int MAX_LENGTH_3 = 3;
	public static final int MAX_LENGTH_7 = 7;

	// file
	public static final int UPLOAD_VOD = 0;
	/**
	 * Uploads take even values and each download is the matching upload plus one: VOD 0 and 1, GIF
	 * 2 and 3, file 4 and 5.
	 */
	public static final int DOWNLOAD_VOD = 1;
	public static final int UPLOAD_GIF = 2;
	public static final int DOWNLOAD_GIF = 3;
	public static final int UPLOAD_FILE = 4;
	public static final int DOWNLOAD_FILE = 5;

	// 개설자구분
	public static final int ROOM_CAFE_MODE = 0; //카페방
	public static final int ROOM_BIZ_MODE = 1; //BIZ방
	public static final int ROOM_OPTION_MODE = 2; //오피션셀방
	public static final int ROOM_STOCK_MODE = 3; //증권경제방
	public static final int ROOM_ECT_MODE = 4; //기타방
	
	//레벨 구분 ----------------------------
	public static final int LEVEL_ADMINIST=1030;//레벨관리자
	/**
	 * Each room kind has a chief level and a member level one higher: COMM 1021 and 1022, CAFE
	 * 1023 and 1024, BIZ 1025 and 1026. LEVEL_SOUND_MEMBER is 1027 and LEVEL_ADMINIST is 1030.
	 */
	public static final int LEVEL_BIZ_CHIEF=1025;//BIZ방레벨장
	public static final int LEVEL_BIZ_MEMBER=1026;//BIZ방레벨원
	public static final int LEVEL_SOUND_MEMBER=1027;//소몰림용간이
	public static final int LEVEL_CAFE_CHIEF=1023;//카페방레벨장
	public static final int LEVEL_CAFE_MEMBER=1024;//카페방레벨원
	public static final int LEVEL_COMM_CHIEF=1021;//종목방레벨장
	public static final int LEVEL_COMM_MEMBER=1022;//종목방레벨원
	public static final int LEVEL_ZERO=0;//레벨0구분
}
