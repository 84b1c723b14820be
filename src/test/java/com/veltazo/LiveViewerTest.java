package com.veltazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zalnevik.stockcast.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kr.co.zalnevik.android.thnkinv.R;
import stubs.AudioDevice;
import stubs.BackEnd;
import stubs.Broadcast;

@RunWith(RobolectricTestRunner.class)
public class LiveViewerTest extends ViewerRun {
	/** Opens the viewer as the live list does, granting each permission it asks for. */
	private ViewerActivity open(String club, String user, String password) throws Exception {
		// Cleared so alert() cannot return a dialog left from an earlier step.
		ShadowAlertDialog.reset();
		main.callLiveViewerActivity(club, "방송 " + club, user, false, password, "7", false, false);
		viewer = AppRun.next(main);
		// The viewer asks in this order, and grant checks each request against it.
		ViewerRun.grant(viewer, "android.permission.READ_PHONE_STATE", "android.permission.INTERNET");
		return viewer;
	}

	/** Opens the viewer and waits until the room, its chat and its sound are there. */
	private ViewerActivity watch(String club) throws Exception {
		// Count taken before opening, so playing waits for sound from this session.
		long frames = AudioDevice.framesPlayed.get();
		open(club, "kim", "-1");
		playing(club, frames);
		return viewer;
	}

	/**
	 * Waits until the room, its chat and sound past the given frame count are there, and the
	 * connecting dialog is gone: it is dismissed after the history was handed to the UI.
	 */
	private void playing(String club, long frames) throws Exception {
		// The dismissed ProgressDialog marks the end of connecting, after the history reached the
		// chat list.
		AppRun.idleUntil(() -> Broadcast.inRoom(club) == 1 && ViewerRun.chatCount(viewer) > 0 && AudioDevice.framesPlayed.get() > frames
				&& ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
	}

	private String lastChatLine() {
		int count = ViewerRun.chatCount(viewer);
		// Empty string for an empty list, so endsWith waits simply stay false.
		return count == 0 ? "" : ViewerRun.chatLine(viewer, count - 1);
	}

	private void send(String message) {
		((EditText) viewer.findViewById(R.id.edtMessage)).setText(message);
		viewer.findViewById(R.id.btnSendMessage).performClick();
	}

	@Test
	public void liveRowPlaysTheBroadcastWithSoundAndChat() throws Exception {
		long frames = AudioDevice.framesPlayed.get();
		watch("club01");
		ImageView screen = viewer.findViewById(R.id.ivBroadScreen);
		// 24000 more frames show the sound keeps running, not only that it started.
		AppRun.idleUntil(() -> screen.getDrawable() instanceof BitmapDrawable && AudioDevice.framesPlayed.get() - frames > 24000);
		Bitmap picture = ((BitmapDrawable) screen.getDrawable()).getBitmap();
		int pixel = picture.getPixel(2, 2);
		// Pixel (2,2) must be within 8 of the sent colour on each channel.
		assertTrue(Math.abs(android.graphics.Color.red(pixel) - 0x1e) < 8 && Math.abs(android.graphics.Color.green(pixel) - 0x3a) < 8
				&& Math.abs(android.graphics.Color.blue(pixel) - 0x5f) < 8);
		System.out.println("screen: " + AppRun.screenshot(viewer, "live-viewer"));

		AppRun.idleUntil(() -> ViewerRun.chatCount(viewer) >= 2);
		assertEquals("박선물: 안녕하세요", ViewerRun.chatLine(viewer, 0));
		assertEquals("김주식: 오늘 시황 시작합니다", ViewerRun.chatLine(viewer, 1));

		send("반갑습니다");
		AppRun.idleUntil(() -> ViewerRun.chatCount(viewer) == 3);
		// The server logs each received line as club, sender and text.
		assertEquals("club01: kim: 반갑습니다", Broadcast.received.get(Broadcast.received.size() - 1));
		assertTrue(ViewerRun.chatLine(viewer, 2).endsWith(": 반갑습니다"));
		// An empty message is refused with a toast, not sent.
		send("");
		assertEquals("채팅창에 내용을 입력해 주세요", ShadowToast.getTextOfLatestToast());
		// 201 Latin letters, one past the 200 limit.
		send(new String(new char[201]).replace('\0', 'a'));
		assertEquals("영문 200글자 한글 100글자까지만 입력해주세요", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backAsksAndLogsOut() throws Exception {
		watch("club01");
		viewer.onBackPressed();
		assertEquals("종료하시겠습니까?", ViewerRun.alert());
		ViewerRun.press(DialogInterface.BUTTON_POSITIVE);
		AppRun.idleUntil(() -> Broadcast.logouts.contains("kim") && viewer.isFinishing());
	}

	@Test
	public void chatRightFollowsTheRoomAndItsNotices() throws Exception {
		watch("club05");
		send("안녕하세요");
		// club05 starts with chat off for this user.
		assertEquals("채팅 권한이 없습니다.", ViewerRun.alert());

		// After the notice announcing room-wide chat, a message reaches the server.
		Broadcast.notice("club05", 21011, "");
		AppRun.idleUntil(() -> lastChatLine().endsWith("방 전체에 채팅이 허용 되었습니다"));
		int sent = Broadcast.received.size();
		send("이제 됩니다");
		AppRun.idleUntil(() -> Broadcast.received.size() == sent + 1);

		// A notice naming kim takes the right away again.
		Broadcast.notice("club05", 21012, "kim");
		AppRun.idleUntil(() -> lastChatLine().endsWith("채팅이 금지 되었습니다"));
		// Reset so the alert below is the new refusal, not the earlier one.
		ShadowAlertDialog.reset();
		send("다시");
		assertEquals("채팅 권한이 없습니다.", ViewerRun.alert());
	}

	@Test
	public void screenNoticesSwitchThePlaceholder() throws Exception {
		watch("club06");
		View placeholder = viewer.findViewById(R.id.ivOnAirImageView);
		View screen = viewer.findViewById(R.id.ivBroadScreen);
		// club06 starts with the screen hidden behind the placeholder.
		AppRun.idleUntil(() -> placeholder.getVisibility() == View.VISIBLE && screen.getVisibility() == View.INVISIBLE);
		Broadcast.notice("club06", 20021, "");
		AppRun.idleUntil(() -> placeholder.getVisibility() == View.INVISIBLE);
		Broadcast.notice("club06", 20022, "");
		AppRun.idleUntil(() -> placeholder.getVisibility() == View.VISIBLE);
		assertTrue(ViewerRun.fitsItsView((ImageView) placeholder)); // shown again, the kept bitmap still fits
		Broadcast.notice("club06", 20021, "");
		AppRun.idleUntil(() -> placeholder.getVisibility() == View.INVISIBLE);
		Broadcast.notice("club06", 99000, "");
		AppRun.idleUntil(() -> placeholder.getVisibility() == View.VISIBLE);
	}

	@Test
	public void endingNoticesCloseTheViewer() throws Exception {
		Object[][] notices = {{20014, "강제퇴장 당하였습니다.\n방이 새로 만들어질 때까지 입장하실 수 없습니다."},
				{20030, "방송이 종료되었습니다."}, {90101, "다른 곳에서 같은 아이디로 로그인 하였습니다."}};
		for (Object[] notice : notices) {
			// A fresh viewer for each notice, since each one closes it.
			watch("club01");
			Broadcast.notice("club01", (Integer) notice[0], "");
			assertEquals(notice[1], ViewerRun.alert());
			AppRun.destroy(viewer);
		}
	}

	@Test
	public void droppedServerOffersRetryThatReconnects() throws Exception {
		watch("club01");
		android.net.Uri sound = android.net.Uri.parse("content://media/internal/audio/media/1");
		// Gives the notification sound a known 300 ms media entry so the media player can prepare
		// it.
		android.provider.Settings.System.putString(viewer.getContentResolver(), android.provider.Settings.System.NOTIFICATION_SOUND, sound.toString());
		org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(viewer, sound),
				new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(300, 0));
		// Paused, so the drop is also reported as a notification.
		AppRun.pause(viewer, true);
		Broadcast.dropAll();
		String dropped = ViewerRun.alert();
		assertTrue(dropped, dropped.contains("연결이 끊어졌습니다"));
		android.app.NotificationManager notifications = viewer.getSystemService(android.app.NotificationManager.class);
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
		// The notification must be posted on a channel that exists.
		assertTrue(notifications.getNotificationChannel(shadowOf(notifications).getAllNotifications().get(0).getChannelId()) != null);
		AppRun.pause(viewer, false);
		// Counted after the drop, so playing waits for sound from the reconnected session.
		long frames = AudioDevice.framesPlayed.get();
		ViewerRun.press(DialogInterface.BUTTON_POSITIVE);
		playing("club01", frames);

		Broadcast.notice("club01", 20202, "");
		assertEquals("방송 서버 주소가 변경되었습니다", ViewerRun.alert());
	}

	@Test
	public void phoneCallMutesAndIdleResumes() throws Exception {
		watch("club01");
		int open = Broadcast.mediaOpen();
		phoneState(TelephonyManager.EXTRA_STATE_RINGING);
		// Ringing closes one media connection, and idle opens it again.
		AppRun.idleUntil(() -> Broadcast.mediaOpen() == open - 1);
		phoneState(TelephonyManager.EXTRA_STATE_IDLE);
		AppRun.idleUntil(() -> Broadcast.mediaOpen() == open);
	}

	private static void phoneState(String state) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, state));
	}

	@Test
	public void unknownRoomOrWrongPasswordGivesItsMessage() throws Exception {
		open("club99", "kim", "-1");
		assertEquals("방송중인 방이 아닙니다.", ViewerRun.alert());
		AppRun.destroy(viewer);
		open("club02", "kim", "abcd"); // not a number: sent as no password
		assertEquals("방 비밀번호가 맞지 않습니다.", ViewerRun.alert());
	}

	/** A room entry answered with an unknown body type ends the session and offers a retry. */
	@Test
	public void unexpectedRoomEntryAnswerEndsTheSession() throws Exception {
		// The server answers the room entry with this body type; finally restores the normal reply
		// for later tests.
		Broadcast.roomEntryReply = 10005;
		try {
			int logouts = Broadcast.logouts.size();
			open("club01", "kim", "-1");
			assertEquals("접속 실패 (10005)", ViewerRun.alert());
			// Besides the alert, the session must be logged out.
			AppRun.idleUntil(() -> Broadcast.logouts.size() > logouts);
		} finally {
			Broadcast.roomEntryReply = 10001;
		}
	}

	/** A history server that stalls after one record: the broadcast plays after the read timeout. */
	@Test
	public void stalledHistoryStillStartsTheBroadcast() throws Exception {
		// The history stream stops after one record, which is the first chat line checked below.
		BackEnd.stallHistory = true;
		try {
			long frames = AudioDevice.framesPlayed.get();
			open("club01", "kim", "-1");
			playing("club01", frames);
			assertEquals("박선물: 안녕하세요", ViewerRun.chatLine(viewer, 0));
		} finally {
			BackEnd.stallHistory = false;
		}
	}

	/** A viewer started while one runs finishes itself and starts nothing; the first stays registered. */
	@Test
	public void secondViewerLeavesTheFirstRegistered() throws Exception {
		watch("club01");
		ViewerActivity first = viewer;
		main.callLiveViewerActivity("club05", "방송 club05", "kim", false, "-1", "7", false, false);
		ViewerActivity second = AppRun.next(main);
		assertTrue(second.isFinishing());
		// Gives the second viewer time for any late start-up before registration is checked.
		ViewerRun.sleep(2000);
		assertSame(first, ViewerActivity.msActivity);
		// Destroying the finished second viewer must not unregister the first.
		AppRun.destroy(second);
		assertSame(first, ViewerActivity.msActivity);
	}
}
