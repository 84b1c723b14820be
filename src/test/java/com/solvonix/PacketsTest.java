package com.solvonix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.gallaVik.Defines;
import com.gallaVik.MediaHeader;
import com.gallaVik.SafePacketReader;
import com.gallaVik.ScreenDecoder;
import com.galnoTor.SoundPlayer;
import com.solvonix.packet.BroadIpAddr;
import com.solvonix.packet.ChatLogout;
import com.solvonix.packet.ChatPacket;
import com.solvonix.packet.CommonUser;
import com.solvonix.packet.HeartBeat;
import com.solvonix.packet.RoomInfo;
import com.zalnevik.stockcast.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import stubs.AudioDevice;
import stubs.MediaEncoder;

@RunWith(RobolectricTestRunner.class)
public class PacketsTest {
	/**
	 * Decoder callback that ignores both events; these tests check only the queue draining and the
	 * shown bitmaps.
	 */
	private static final ScreenDecoder.Event NO_EVENTS = new ScreenDecoder.Event() {
		public void resourceSizeChanged(int width, int height) {
		}

		public void receiveKeyFrame(int width, int height) {
		}
	};

	/**
	 * Packet integers are little-endian; ByteBuffer reads big-endian unless told otherwise.
	 */
	private static ByteBuffer le(byte[] bytes) {
		return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
	}

	@Test
	public void outgoingPacketsHoldTheLengthAndTypeTheyDeclare() throws Exception {
		// The zero-filled nick, user and room blocks give fields of the sizes the requests expect:
		// 64, 176 and 316 bytes.
		byte[] nick = new byte[64], user = new byte[176], room = new byte[316];
		List<byte[]> packets = new ArrayList<>();
		// Expected type of each packet, in the order the packets are added below; the two lists
		// must stay aligned.
		int[] types = {90020, 20001, 10001, 20201, 20008, 91001, 20002};
		ByteArrayOutputStream out;
		new LoginRequest().initialRequest(out = new ByteArrayOutputStream(), "club01", "none", "kim", 1, 7, 1234);
		packets.add(out.toByteArray());
		new LoginRequest().loginRequest(out = new ByteArrayOutputStream(), "none", "kim", nick, user, 1);
		packets.add(out.toByteArray());
		new LoginRequest().requestRoomEnter(out = new ByteArrayOutputStream(), "none", "kim", nick, user, room, 1);
		packets.add(out.toByteArray());
		new LoginRequest().requestBroadIp(out = new ByteArrayOutputStream(), "club01", "none", "kim", nick, 1);
		packets.add(out.toByteArray());
		new SendMessage().createMessage(out = new ByteArrayOutputStream(), 101, 1, "none", "kim", nick, "안녕", 0, false);
		packets.add(out.toByteArray());
		new HeartBeat().sendHeartBeat(out = new ByteArrayOutputStream(), "none", "kim", nick, new byte[12], 1);
		packets.add(out.toByteArray());
		new ChatLogout().ChatLogout(out = new ByteArrayOutputStream(), "none", "kim", nick, 1);
		packets.add(out.toByteArray());
		for (int i = 0; i < types.length; i++) {
			byte[] packet = packets.get(i);
			// Every packet states its own total length at offset 4 and its type at offset 12, and
			// ends in the same four bytes.
			assertEquals(packet.length, le(packet).getInt(4));
			assertEquals(types[i], le(packet).getInt(12));
			assertArrayEquals(new byte[] {0, 15, 13, 10}, java.util.Arrays.copyOfRange(packet, packet.length - 4, packet.length));
		}
		byte[] initial = packets.get(0);
		// The club name is EUC-KR at offset 360 of the initial request; 6 bytes is the length of
		// "club01".
		assertEquals("club01", new String(initial, 360, 6, "EUC-KR"));
		assertEquals(1234, le(initial).getInt(224));
		byte[] chat = packets.get(4);
		// The chat record starts at offset 216. Its first int is the room number, and the message
		// is 288 bytes into it. "안녕" is 4 bytes in EUC-KR, 2 per syllable.
		assertEquals(101, le(chat).getInt(216));
		assertEquals("안녕", new String(chat, 216 + 288, 4, "EUC-KR"));
	}

	/** A sent chat record carries the time of day that ChatPacket reads back as HH:MM. */
	@Test
	public void sentChatShowsTheCurrentTime() throws Exception {
		java.text.SimpleDateFormat hhmm = new java.text.SimpleDateFormat("HH:mm");
		// The time is taken before and after building, so a minute boundary crossed during the
		// call still matches one of them.
		String before = hhmm.format(new java.util.Date());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new SendMessage().createMessage(out, 101, 1, "none", "kim", new byte[64], "hi", 0, false);
		String after = hhmm.format(new java.util.Date());
		byte[] packet = out.toByteArray();
		// ChatPacket reads the record without the 216-byte prefix, so the copy starts there.
		String shown = new ChatPacket().getChatTime(java.util.Arrays.copyOfRange(packet, 216, packet.length));
		assertTrue(shown, shown.equals(before) || shown.equals(after));
	}

	@Test
	public void incomingRecordsAreReadAtTheirOffsets() throws Exception {
		byte[] record = new byte[808];
		ByteBuffer r = le(record);
		// The nick is at 96, the message at 288 and the time at 800. 143025 reads back as "14:30",
		// with the last two digits dropped.
		r.put(96, "김주식".getBytes("EUC-KR")).put(288, "오늘 시황".getBytes("EUC-KR")).putInt(800, 143025);
		// Colour bytes ff 10 20 at offset 8 read back as 0xffff1020. Byte 804 set to 1 reads as
		// bold, and the untouched master field reads as false.
		r.put(8, new byte[] {(byte) 0xff, 0x10, 0x20, 0}).put(804, (byte) 1);
		ChatPacket chat = new ChatPacket();
		assertEquals("김주식", chat.getUserNick(record));
		assertEquals("오늘 시황", chat.getChatMessage(record));
		assertEquals("14:30", chat.getChatTime(record));
		assertEquals(0xffff1020, chat.getFontColor(record));
		assertTrue(chat.getFontBold(record));
		assertFalse(chat.getMaster(record));

		RoomInfo room = new RoomInfo();
		byte[] info = new byte[316];
		// Room number at 0 and name at 16. With only byte 309 set, the screen reads as available
		// and the chat as not.
		le(info).putInt(0, 105).put(16, "채팅 없는 방송".getBytes("EUC-KR")).put(309, (byte) 1);
		room.setRoomInfo(info);
		assertEquals(105, room.getRoomNumber());
		assertEquals("채팅 없는 방송", room.getRoomName());
		assertTrue(room.getScreenAvailable());
		assertFalse(room.getChatAvailable());

		BroadIpAddr address = new BroadIpAddr();
		byte[] media = new byte[180];
		// IP as zero-padded ASCII at 160, port int at 176 of a 180-byte block.
		le(media).put(160, "127.0.0.1".getBytes()).putInt(176, 18102);
		address.setBroadcastInfo(media);
		assertEquals("127.0.0.1", address.mediaIp);
		assertEquals(18102, address.port);

		CommonUser user = new CommonUser();
		// 135 bytes is one short of the notice size, so parse refuses it.
		assertFalse(user.parse(new byte[135]));
		byte[] notice = new byte[136];
		le(notice).putInt(0, 105).put(4, "kim".getBytes());
		assertTrue(user.parse(notice));
		assertEquals("kim", user.userId);
		// A zero-filled nickname field parses as an empty string, not null.
		assertEquals("", user.userNickname);
	}

	/** Keyframe (split, being large), then patches: each shown bitmap is the sent picture. */
	@Test
	public void screenDecoderRebuildsThePictureFromKeyframeSplitsAndPatches() throws Exception {
		// Frames at ticks 0, 1000, 2000 and 3000. The tick-0 keyframe is big enough to be split
		// over several records.
		MediaEncoder encoder = new MediaEncoder("DECODE");
		ScreenDecoder decoder = ScreenDecoder.create(NO_EVENTS);
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		for (int tick = 0; tick <= 3000; tick += 1000) {
			List<byte[]> records = encoder.screen(tick);
			if (tick == 0)
				assertTrue(records.size() > 1);
			for (byte[] record : records) {
				// Each record is a MediaHeader followed by exactly bodySize bytes.
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
				MediaHeader header = new MediaHeader(in);
				byte[] body = new byte[header.bodySize];
				in.readFully(body);
				decoder.addData(header, body);
			}
			decoder.writeScreenFromQueue(tick);
			decoder.getBitmap(view);
			Bitmap shown = ((android.graphics.drawable.BitmapDrawable) view.getDrawable()).getBitmap();
			ByteBuffer pixels = ByteBuffer.allocate(shown.getByteCount());
			shown.copyPixelsToBuffer(pixels);
			byte[] bmp = encoder.picture(tick);
			// The first 66 bytes of the encoder's picture are skipped; the rest must equal the
			// shown pixels byte for byte.
			assertArrayEquals(java.util.Arrays.copyOfRange(bmp, 66, bmp.length), pixels.array());
		}
	}

	/** Runs the job on a thread of its own, failing if it throws or is still running after 10 s. */
	private static void within10s(java.util.concurrent.Callable<?> job) throws Exception {
		// Daemon thread, so a job still stuck after the timeout cannot keep the JVM alive;
		// shutdownNow interrupts it.
		java.util.concurrent.ExecutorService worker = java.util.concurrent.Executors.newSingleThreadExecutor(r -> {
			Thread t = new Thread(r);
			t.setDaemon(true);
			return t;
		});
		try {
			// A timeout throws TimeoutException, and a job that threw gives ExecutionException;
			// either fails the caller.
			worker.submit(job).get(10, java.util.concurrent.TimeUnit.SECONDS);
		} finally {
			worker.shutdownNow();
		}
	}

	/** Cut-off screen bodies, and a keyframe too short for its bitmap header, are dropped. */
	@Test
	public void screenDecoderDropsCutOffBodies() throws Exception {
		ScreenDecoder decoder = ScreenDecoder.create(NO_EVENTS);
		byte[] zipped = MediaEncoder.zip(new MediaEncoder("CUT").picture(0));
		// Half of the compressed data, so the body inflates to less than its format needs.
		byte[] cut = java.util.Arrays.copyOf(zipped, zipped.length / 2);
		Object[][] bodies = {{Defines.MEDIA_FORMAT.KEYFRAME, cut}, {Defines.MEDIA_FORMAT.SCREEN, cut},
				{Defines.MEDIA_FORMAT.SPLIT_KEYFRAME, cut}, {Defines.MEDIA_FORMAT.KEYFRAME, MediaEncoder.zip(new byte[10])}};
		for (Object[] body : bodies) {
			// The header length matches the cut body, so only the content is short. Each drain
			// must return within 10 s instead of hanging.
			decoder.addData(new MediaHeader((Defines.MEDIA_FORMAT) body[0], ((byte[]) body[1]).length), (byte[]) body[1]);
			within10s(() -> {
				decoder.writeScreenFromQueue(0);
				return null;
			});
		}
	}

	/** Skipping past the end of a closed connection ends in an EOFException. */
	@Test
	public void skippingPastTheEndOfTheStreamFails() throws Exception {
		try {
			within10s(() -> {
				SafePacketReader.skipBytes(new ByteArrayInputStream(new byte[3]), 10);
				return null;
			});
			// Reached only if skipBytes returned without throwing.
			throw new AssertionError("skipped 10 bytes of 3");
		} catch (java.util.concurrent.ExecutionException e) {
			// The job's exception arrives wrapped by the Future.
			assertTrue(e.getCause() instanceof java.io.EOFException);
		}
	}

	/** A sound player stopped and started again plays the voice that comes next. */
	@Test
	public void soundPlayerPlaysAgainAfterStopAndStart() throws Exception {
		MediaEncoder encoder = new MediaEncoder("SOUND");
		SoundPlayer player = new SoundPlayer();
		for (int round = 0; round < 2; round++) {
			player.Start();
			// Frames are counted from each start, so the second round must play on its own.
			long frames = AudioDevice.framesPlayed.get();
			for (int n = 0; n < 5; n++) {
				byte[] voice = encoder.voice(n);
				// 20 bytes are stripped from the front of each encoded voice record before it is
				// queued.
				player.AddData(java.util.Arrays.copyOfRange(voice, 20, voice.length), n * 100);
			}
			// 4800 frames played since this round's start show that sound came out after the
			// restart.
			AppRun.idleUntil(() -> AudioDevice.framesPlayed.get() - frames > 4800);
			player.Stop();
			// Waits until the player has finished stopping, so the next Start meets a stopped
			// player.
			AppRun.idleUntil(player::checkUninializing);
		}
	}
}
