package com.utility;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;

/**
 * Numbers and strings to and from the wire: every number is little-endian, every string a
 * fixed-width, zero-padded block.
 */
public class TypeConverter {
    public static int byteToInt(byte[] data) {
        byte[] four = new byte[4];
        // Shorter input is zero-padded and longer input is cut to four bytes. For example, {0x01,
        // 0x02} reads as 513.
        System.arraycopy(data, 0, four, 0, Math.min(4, data.length));
        return ByteBuffer.wrap(four).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    public static byte[] intToBytes(int value) {
        // For example, 1 becomes {1, 0, 0, 0}.
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
    }

    public static byte[] shortToBytes(short value) {
        return ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(value).array();
    }

    /**
     * The string's chars in a block of the given width, cut or zero-padded.
     */
    public static char[] stringToChar(String value, int width) {
        // The unused tail stays '\0', which is the zero padding. A null string gives an all-zero
        // block of the given width.
        char[] result = new char[width];
        if (value != null)
            value.getChars(0, Math.min(value.length(), width), result, 0);
        return result;
    }

    public static byte[] charArrayToByte(char[] chars) {
        byte[] result = new byte[chars.length];
        for (int i = 0; i < chars.length; i++)
            result[i] = (byte) chars[i];
        return result;
    }

    /**
     * The text before the first zero byte, in EUC-KR like the other text on the wire.
     */
    public static String cutGarbageByteToString(byte[] data) {
        int end = 0;
        // Stops at the first zero byte, or at the end of the array when there is none.
        while (end < data.length && data[end] != 0)
            end++;
        try {
            return new String(data, 0, end, "euc-kr").trim();
        } catch (UnsupportedEncodingException e) {
            return new String(data, 0, end).trim();
        }
    }

    /**
     * The local time of day as HHMMSS, the layout ChatPacket.getChatTime reads.
     */
    public static int currentTimeToInt() {
        Calendar now = Calendar.getInstance();
        // For example, 14:05:09 gives 140509.
        return now.get(Calendar.HOUR_OF_DAY) * 10000 + now.get(Calendar.MINUTE) * 100 + now.get(Calendar.SECOND);
    }
}
