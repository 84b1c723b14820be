/*
 * Integer codes for the what field of Android Messages passed between workers, a connection
 * manager and their parents. In the shown code, SoundPlayer sends ID_SOUND_DATA_ADDED after each
 * played audio period.
 */
package com.galnoTor;

public class MessageIDList {

	public static final int FINISH_ACTIVITY = 9999;

	// WORKER_1, WORKER_2 ==>  CONNECTION_MANAGER

	public static final int ID_SOUND_DATA_ADDED = 101;
	public static final int ID_FAILED_TO_MAKE_MAP_HEADER = 102;
	public static final int PACKET_COULD_NOT_PROCEED = 9092;

	public static final int MESSAGE_WHISPHER_TO = 4001;
	public static final int MESSAGE_RECEIVED_FROM_CHATD = 77777;
	public static final int MESSAGE_RECEIVED_FROM_LOGIND = 88888;
	public static final int MESSAGE_RECEIVED_FROM_MEDIAD = 99999;

	// WORKER_2 ~~> WORKER_2_PARENT
	public static final int NOTIFY_COMPLETED_OF_DOWNLOADING_VOD = 201;
	public static final int REQUEST_VOD_DATA = 202;
	public static final int PLAYED_SOUND_DATA = 203;
	/**
	 * Same value as PLAYED_SOUND_DATA, so a check on Message.what treats the two names as one
	 * code.
	 */
	public static final int NOTIFY_PLAYED_SOUND_TIME = 203;
	public static final int NOTIFY_CHAT_MESSAGE = 204; // 채팅메세지 수신
	/**
	 * Same value as NOTIFY_CHAT_MESSAGE, so the two names are interchangeable in a what check.
	 */
	public static final int CHAT_MESSAGE = 204;
	public static final int NOTIFY_VOD_PLAY_TIME = 90901; // VOD재생시간표시
	public static final int REQUEST_STOP_TRYING_RECONNECT = 3001; // 접속 픕입 재시도 요청 중단 요청

	// CONNECTION_MANAGER => JOIN_HALL
	public static final int REQUEST_LOGIN = 1001;
	public static final int REQUEST_LIVE_LIST = 1002;
	public static final int REQUEST_VOD_LIST = 1003;
	public static final int REQUEST_COULD_PLAY_THIS_VOD = 2001;
	/**
	 * Shares 1001 with REQUEST_LOGIN and BEGIN_TO_DOWNLOAD; a receiver sees a single what code for
	 * all three.
	 */
	public static final int NOTIFY_THAT_DOWNLOADING_HISTORY_IS_COMPLETED = 1001;
	public static final int BEGIN_TO_DOWNLOAD = 1001;

	public static final int NOTIFY_THAT_DOWNLAODING_PORTRAITS_IS_COMPLETED = 5001;

	public MessageIDList() {
		super();
	}
}
