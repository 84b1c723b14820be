package com.veltazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnevik.stockcast.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import kr.co.zalnevik.android.thnkinv.R;
import stubs.AudioDevice;

@RunWith(RobolectricTestRunner.class)
public class VodViewerTest extends ViewerRun {
	private ViewerActivity open(String club, String title) throws Exception {
		ShadowAlertDialog.reset();
		main.callVodViewerActivity(club, title, "0", false, false);
		viewer = AppRun.next(main);
		// Three prompts in this order; grant fails if the viewer asks in another.
		ViewerRun.grant(viewer, "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE",
				"android.permission.INTERNET");
		return viewer;
	}

	/** Opens the VOD and waits for the download and the first picture and sound. */
	private void play(String club, String title) throws Exception {
		long frames = AudioDevice.framesPlayed.get();
		open(club, title);
		ImageView screen = viewer.findViewById(R.id.ivBroadScreen);
		AppRun.idleUntil(() -> screen.getDrawable() instanceof BitmapDrawable && AudioDevice.framesPlayed.get() > frames);
	}

	private String text(int id) {
		return ((TextView) viewer.findViewById(id)).getText().toString();
	}

	private void tap(int id) {
		viewer.findViewById(id).performClick();
	}

	@Test
	public void vodRowDownloadsAndPlaysTheRecording() throws Exception {
		open("vod-s01", "김주식");
		// The download dialog shows first; playback comes after it.
		AppRun.idleUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog
				&& "다운로드 중...".equals(shadowOf(org.robolectric.shadows.ShadowDialog.getLatestDialog()).getTitle()));
		long frames = AudioDevice.framesPlayed.get();
		ImageView screen = viewer.findViewById(R.id.ivBroadScreen);
		AppRun.idleUntil(() -> screen.getDrawable() instanceof BitmapDrawable && AudioDevice.framesPlayed.get() - frames > 24000);
		int pixel = ((BitmapDrawable) screen.getDrawable()).getBitmap().getPixel(2, 2);
		assertTrue(Math.abs(android.graphics.Color.blue(pixel) - 0x5f) < 8 && Math.abs(android.graphics.Color.red(pixel) - 0x1e) < 8);
		// File 1 of 2 is playing; its total length is 12 s.
		assertEquals("1/2 재생중", text(R.id.btnVodList));
		assertEquals("00:12", text(R.id.tvTotalPlayTime));

		AppRun.idleUntil(() -> ViewerRun.chatCount(viewer) >= 2);
		assertEquals("김주식: 오늘 강의 시작합니다", ViewerRun.chatLine(viewer, 1));
		// The chat item carries the style: bold and red.
		com.chat.ChatMessageUnit line = (com.chat.ChatMessageUnit) ((ListView) viewer.findViewById(R.id.lvChatListView)).getAdapter().getItem(1);
		assertTrue(line.bBold);
		assertEquals(0xffff0000, line.mColor);
		assertTrue(viewer.findViewById(R.id.seekbar).getWidth() > 0); // room to drag at 320 dp
		System.out.println("screen: " + AppRun.screenshot(viewer, "vod-viewer"));
	}

	@Test
	public void playPauseSpeedPanelsAndFileList() throws Exception {
		play("vod-s01", "김주식");
		tap(R.id.btnPlay);
		// The first sleep lets the pause take hold; 4 s more must leave the time unchanged.
		ViewerRun.sleep(1000);
		String paused = text(R.id.tvPlayTime);
		ViewerRun.sleep(4000);
		assertEquals(paused, text(R.id.tvPlayTime));
		tap(R.id.btnPlay);
		AppRun.idleUntil(() -> !paused.equals(text(R.id.tvPlayTime)));
		// paused is "00:SS"; substring(3) is the seconds, and play resumes one second later.
		int second = Integer.parseInt(paused.substring(3)) + 1;
		assertEquals(String.format("00:%02d", second), text(R.id.tvPlayTime)); // goes on from the paused second

		tap(R.id.btnPlaySpeed);
		android.app.Dialog speeds = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		ListView choices = ((androidx.appcompat.app.AlertDialog) speeds).getListView();
		// Item 5 of the speed list is x2.0.
		choices.performItemClick(choices.getAdapter().getView(5, null, choices), 5, 5);
		assertEquals("x2.0 배속", text(R.id.btnPlaySpeed));

		tap(R.id.btnShowBigChat);
		assertEquals("방송모드", text(R.id.btnShowBigChat));
		tap(R.id.btnShowBigChat);
		assertEquals("채팅모드", text(R.id.btnShowBigChat));
		tap(R.id.btnChatVisible);
		assertEquals(View.INVISIBLE, viewer.findViewById(R.id.vChatContainer).getVisibility());
		tap(R.id.btnChatVisible);
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.vChatContainer).getVisibility());

		// Tapped until the list shows, since an early tap may not open it.
		AppRun.idleUntil(() -> { tap(R.id.btnVodList); return viewer.findViewById(R.id.flVodFileList).getVisibility() == View.VISIBLE; });
		assertEquals("VOD 목록 (2)", text(R.id.tvVodFileListText));
		ListView files = (ListView) ((android.view.ViewGroup) viewer.findViewById(R.id.flVodFileList)).getChildAt(1);
		// Row 0 cannot be picked; row 1 is the second file.
		assertFalse(files.getAdapter().isEnabled(0));
		files.performItemClick(files.getAdapter().getView(1, null, files), 1, 1);
		AppRun.idleUntil(() -> "2/2 재생중".equals(text(R.id.btnVodList)));
	}

	/** Left to play, the first file ends and the next starts by itself; then seek, next and previous. */
	@Test
	public void previousNextSeekAndTheEnd() throws Exception {
		play("vod-s01", "김주식");
		// Tapped until the toast: at the first file there is no previous one.
		AppRun.idleUntil(() -> { tap(R.id.btnPrev); return "현재 첫번째 VOD를 재생 중 입니다.".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()); });
		// Left to play: at 00:06 the fourth chat line comes, then file 2 starts by itself.
		AppRun.idleUntil(() -> "00:06".equals(text(R.id.tvPlayTime)));
		AppRun.idleUntil(() -> ViewerRun.chatCount(viewer) == 4);
		assertEquals("[ 알림 ]: 차트를 보시죠", ViewerRun.chatLine(viewer, 3));
		AppRun.idleUntil(() -> "2/2 재생중".equals(text(R.id.btnVodList)));

		android.widget.SeekBar seek = viewer.findViewById(R.id.seekbar);
		// File 2 lasts 8 s; the seekbar must be enabled before the drag.
		AppRun.idleUntil(() -> "00:08".equals(text(R.id.tvTotalPlayTime)) && seek.isEnabled());
		android.widget.SeekBar.OnSeekBarChangeListener drag = shadowOf(seek).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(seek);
		// Seeks to second 4 of file 2; the chat is rebuilt with the lines up to that point.
		seek.setProgress(4);
		drag.onStopTrackingTouch(seek);
		// The seekbar is disabled while seeking and enabled again when done.
		AppRun.idleUntil(() -> seek.isEnabled() && ViewerRun.chatCount(viewer) == 2);
		assertEquals("김주식: 2부입니다", ViewerRun.chatLine(viewer, 0));
		assertEquals("이분석: 질문 있습니다", ViewerRun.chatLine(viewer, 1));
		assertTrue(seek.getProgress() >= 4);
		assertTrue(ViewerRun.fitsItsView(viewer.findViewById(R.id.ivOnAirImageView))); // the banner shown while seeking

		AppRun.idleUntil(() -> { tap(R.id.btnNext); return "현재 마지막 VOD를 재생 중 입니다.".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()); });
		// From the second file, previous goes back to file 1.
		AppRun.idleUntil(() -> { tap(R.id.btnPrev); return "1/2 재생중".equals(text(R.id.btnVodList)); });
	}

	@Test
	public void cancellingTheDownloadQuits() throws Exception {
		java.util.List<Throwable> crashes = new java.util.concurrent.CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Collects exceptions from every thread, since a crash off the test thread would not fail
		// the test.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			cancelDownload();
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		// Compared as text so a failure lists the crashes.
		assertEquals("[]", crashes.toString());
	}

	private void cancelDownload() throws Exception {
		open("vod-s01", "김주식");
		AppRun.idleUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog
				&& "다운로드 중...".equals(shadowOf(org.robolectric.shadows.ShadowDialog.getLatestDialog()).getTitle()));
		org.robolectric.shadows.ShadowDialog.getLatestDialog().cancel();
		assertEquals("다운로드를 취소하고 종료하시겠습니까?", ViewerRun.alert());
		ViewerRun.press(DialogInterface.BUTTON_POSITIVE);
		AppRun.idleUntil(() -> viewer.isFinishing());
		java.io.File cache = new java.io.File(viewer.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "vodcache");
		// Cancelling must also delete the partial download.
		AppRun.idleUntil(() -> cache.list().length == 0);
		// A short wait for threads still ending to crash, if they do.
		ViewerRun.sleep(500);
	}

	@Test
	public void backAsksAndQuits() throws Exception {
		play("vod-s01", "김주식");
		ShadowAlertDialog.reset();
		viewer.onBackPressed();
		assertEquals("종료하시겠습니까?", ViewerRun.alert());
		ViewerRun.press(DialogInterface.BUTTON_POSITIVE);
		AppRun.idleUntil(() -> viewer.isFinishing());
	}

	@Test
	public void missingRecordingGivesItsAlert() throws Exception {
		open("vod-s02", "김주식");
		// The info answer for vod-s02 cannot be read as a file list, giving this alert.
		assertEquals("시청이 불가능한 VOD입니다. (결과 값 형식 오류)", ViewerRun.alert());
	}
}
