/*
 * Part of the broadcast stand-in: makes the media records a broadcast carries. The screen is a
 * picture that changes each second (the broadcast's title, the time and a moving square on a
 * textured background), sent as
 * a keyframe (a zipped 16-bit BMP: 66-byte header, bottom-up RGB565 rows) and then screen
 * patches (a zipped map of the changed 1 KiB blocks, the tail after the last whole block, the
 * changed blocks); records larger than SPLIT are cut into SPLIT_DATA records. Voice is the MP3
 * of stubs/data/voice.mp3 (24 kHz stereo, 96-byte frames), 100 ms of it per record.
 * A record is the 20-byte little-endian header (format, channel, body size, width, height,
 * tick) and its body.
 */
package stubs;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Deflater;

public class MediaEncoder {
    public static final int KEYFRAME = 1, SCREEN = 2, SPLIT_DATA = 3, VOICE = 5, TEXT = 6;
    public static final int WIDTH = 320, HEIGHT = 236;
    static final int PREFIX = 66, BLOCK = 1024, SPLIT = 1024, MP3_FRAME = 96, MP3_FRAME_MS = 24;

    private final String title;
    private final byte[] mp3;
    private byte[] last;

    public MediaEncoder(String title) throws IOException {
        this.title = title;
        this.mp3 = Files.readAllBytes(new File(BackEnd.DATA, "voice.mp3").toPath());
    }

    /** The header and body of one record. */
    public static byte[] record(int format, int width, int height, int tick, byte[] body) {
        ByteBuffer b = ByteBuffer.allocate(20 + body.length).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(format).putInt(0).putInt(body.length).putShort((short) width).putShort((short) height).putInt(tick);
        return b.put(body).array();
    }

    /** The screen records at tick: a keyframe first, then a patch of what changed. */
    public List<byte[]> screen(int tick) {
        byte[] now = picture(tick);
        byte[] body;
        int format;
        if (last == null) {
            format = KEYFRAME;
            body = zip(now);
        } else {
            format = SCREEN;
            body = zip(patch(last, now));
        }
        last = now;
        List<byte[]> records = new ArrayList<>();
        if (body.length <= SPLIT) {
            records.add(record(format, WIDTH, HEIGHT, tick, body));
            return records;
        }
        for (int index = 0, offset = 0; offset < body.length; index++, offset += SPLIT) {
            int size = Math.min(SPLIT, body.length - offset);
            ByteBuffer split = ByteBuffer.allocate(20 + size).order(ByteOrder.LITTLE_ENDIAN);
            split.putInt(format).putInt(0).putInt(body.length).putInt(size).putInt(index).put(body, offset, size);
            records.add(record(SPLIT_DATA, WIDTH, HEIGHT, tick, split.array()));
        }
        return records;
    }

    /** Makes the next screen record a keyframe again. */
    public void keyframe() {
        last = null;
    }

    /** The voice record of the n-th 100 ms, with its tick. */
    public byte[] voice(int n) {
        int frames = mp3.length / MP3_FRAME;
        int from = n * 100 / MP3_FRAME_MS, to = (n + 1) * 100 / MP3_FRAME_MS;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int f = from; f < to; f++)
            out.write(mp3, (f % frames) * MP3_FRAME, MP3_FRAME);
        return record(VOICE, 0, 0, n * 100, out.toByteArray());
    }

    /** The BMP of the picture at tick: header, masks, then bottom-up RGB565 rows. */
    public byte[] picture(int tick) {
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        for (int y = 0; y < HEIGHT; y++)
            for (int x = 0; x < WIDTH; x++)
                image.setRGB(x, y, 0x1e3a5f + (((x * 7) ^ (y * 13)) & 7));
        int second = tick / 1000;
        g.setColor(new Color(0xffc107));
        g.fillRect(20 + (second * 30) % (WIDTH - 80), 150, 40, 40);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 22));
        g.drawString(title, 20, 50);
        g.drawString(String.format("%02d:%02d", second / 60, second % 60), 20, 100);
        g.dispose();

        int size = WIDTH * HEIGHT * 2;
        ByteBuffer bmp = ByteBuffer.allocate(PREFIX + size).order(ByteOrder.LITTLE_ENDIAN);
        bmp.put((byte) 'B').put((byte) 'M').putInt(PREFIX + size).putInt(0).putInt(PREFIX);
        bmp.putInt(40).putInt(WIDTH).putInt(HEIGHT).putShort((short) 1).putShort((short) 16).putInt(3)
                .putInt(size).putInt(0).putInt(0).putInt(0).putInt(0);
        bmp.putInt(0xf800).putInt(0x07e0).putInt(0x001f);
        for (int y = HEIGHT - 1; y >= 0; y--) {
            for (int x = 0; x < WIDTH; x++) {
                int rgb = image.getRGB(x, y);
                bmp.putShort((short) (((rgb >> 8) & 0xf800) | ((rgb >> 5) & 0x07e0) | ((rgb >> 3) & 0x001f)));
            }
        }
        return bmp.array();
    }

    /** Map of the 1 KiB blocks after the header (runs: n kept, 100 + n changed), tail, blocks. */
    static byte[] patch(byte[] before, byte[] now) {
        int blocks = (now.length - PREFIX) / BLOCK;
        ByteArrayOutputStream map = new ByteArrayOutputStream();
        ByteArrayOutputStream changed = new ByteArrayOutputStream();
        int run = 0;
        boolean runChanged = false;
        for (int i = 0; i < blocks; i++) {
            int from = PREFIX + i * BLOCK;
            boolean differs = !java.util.Arrays.equals(before, from, from + BLOCK, now, from, from + BLOCK);
            if (differs)
                changed.write(now, from, BLOCK);
            if (run > 0 && (differs != runChanged || run == (runChanged ? 155 : 100))) {
                map.write(runChanged ? 100 + run : run);
                run = 0;
            }
            runChanged = differs;
            run++;
        }
        if (run > 0)
            map.write(runChanged ? 100 + run : run);
        int tailFrom = PREFIX + blocks * BLOCK;
        boolean tailChanged = !java.util.Arrays.equals(before, tailFrom, now.length, now, tailFrom, now.length);
        ByteBuffer out = ByteBuffer.allocate(12 + map.size() + (now.length - tailFrom) + changed.size()).order(ByteOrder.LITTLE_ENDIAN);
        out.putInt(map.size()).put(map.toByteArray());
        out.putInt(tailChanged ? now.length - tailFrom : 0);
        if (tailChanged)
            out.put(now, tailFrom, now.length - tailFrom);
        out.putInt(changed.size()).put(changed.toByteArray());
        byte[] result = new byte[out.position()];
        out.rewind();
        out.get(result);
        return result;
    }

    public static byte[] zip(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished())
            out.write(buffer, 0, deflater.deflate(buffer));
        deflater.end();
        return out.toByteArray();
    }
}
