package com.solvonix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.gallaVik.MediaHeader;
import com.gallaVik.ScreenDecoder;
import com.solvonix.packet.BroadIpAddr;
import com.solvonix.packet.ChatLogout;
import com.solvonix.packet.ChatPacket;
import com.solvonix.packet.CommonUser;
import com.solvonix.packet.HeartBeat;
import com.solvonix.packet.RoomInfo;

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

import stubs.MediaEncoder;

@RunWith(RobolectricTestRunner.class)
public class PacketsTest {
	private static ByteBuffer le(byte[] bytes) {
		return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
	}

	@Test
	public void outgoingPacketsHoldTheLengthAndTypeTheyDeclare() throws Exception {
		byte[] nick = new byte[64], user = new byte[176], room = new byte[316];
		List<byte[]> packets = new ArrayList<>();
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
			assertEquals(packet.length, le(packet).getInt(4));
			assertEquals(types[i], le(packet).getInt(12));
			assertArrayEquals(new byte[] {0, 15, 13, 10}, java.util.Arrays.copyOfRange(packet, packet.length - 4, packet.length));
		}
		byte[] initial = packets.get(0);
		assertEquals("club01", new String(initial, 360, 6, "EUC-KR"));
		assertEquals(1234, le(initial).getInt(224));
		byte[] chat = packets.get(4);
		assertEquals(101, le(chat).getInt(216));
		assertEquals("안녕", new String(chat, 216 + 288, 4, "EUC-KR"));
	}

	/** A sent chat record carries the time of day that ChatPacket reads back as HH:MM. */
	@Test
	public void sentChatShowsTheCurrentTime() throws Exception {
		java.text.SimpleDateFormat hhmm = new java.text.SimpleDateFormat("HH:mm");
		String before = hhmm.format(new java.util.Date());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new SendMessage().createMessage(out, 101, 1, "none", "kim", new byte[64], "hi", 0, false);
		String after = hhmm.format(new java.util.Date());
		byte[] packet = out.toByteArray();
		String shown = new ChatPacket().getChatTime(java.util.Arrays.copyOfRange(packet, 216, packet.length));
		assertTrue(shown, shown.equals(before) || shown.equals(after));
	}

	@Test
	public void incomingRecordsAreReadAtTheirOffsets() throws Exception {
		byte[] record = new byte[808];
		ByteBuffer r = le(record);
		r.put(96, "김주식".getBytes("EUC-KR")).put(288, "오늘 시황".getBytes("EUC-KR")).putInt(800, 143025);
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
		le(info).putInt(0, 105).put(309, (byte) 1);
		room.setRoomInfo(info);
		assertEquals(105, room.getRoomNumber());
		assertTrue(room.getScreenAvailable());
		assertFalse(room.getChatAvailable());

		BroadIpAddr address = new BroadIpAddr();
		byte[] media = new byte[180];
		le(media).put(160, "127.0.0.1".getBytes()).putInt(176, 18102);
		address.setBroadcastInfo(media);
		assertEquals("127.0.0.1", address.mediaIp);
		assertEquals(18102, address.port);

		CommonUser user = new CommonUser();
		assertFalse(user.parse(new byte[135]));
		byte[] notice = new byte[136];
		le(notice).putInt(0, 105).put(4, "kim".getBytes());
		assertTrue(user.parse(notice));
		assertEquals("kim", user.userId);
		assertEquals("", user.userNickname);
	}

	/** Keyframe (split, being large), then patches: each shown bitmap is the sent picture. */
	@Test
	public void screenDecoderRebuildsThePictureFromKeyframeSplitsAndPatches() throws Exception {
		MediaEncoder encoder = new MediaEncoder("DECODE");
		ScreenDecoder decoder = ScreenDecoder.create(new ScreenDecoder.Event() {
			public void resourceSizeChanged(int width, int height) {
			}

			public void receiveKeyFrame(int width, int height) {
			}
		});
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		for (int tick = 0; tick <= 3000; tick += 1000) {
			List<byte[]> records = encoder.screen(tick);
			if (tick == 0)
				assertTrue(records.size() > 1);
			for (byte[] record : records) {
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
			assertArrayEquals(java.util.Arrays.copyOfRange(bmp, 66, bmp.length), pixels.array());
		}
	}
}
