/*
 * Copies a slice out of a byte array, and turns bytes into uppercase hexadecimal text with two
 * characters per byte.
 */
package com.utility;

public class ByteArrayUtil {
    protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    public static byte[] getData(byte[] byteArray, int startIdx, int size) {
        // System.arraycopy throws when startIdx plus size runs past the source array, and a
        // negative size fails at the array allocation.
        byte[] retData = new byte[size];
        System.arraycopy(byteArray, startIdx, retData, 0, size);

        return retData;
    }

    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        int v;
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking turns a signed byte such as -1 into 255, so both indexes stay in 0..15. For
            // example, 0xAB becomes 'A' and then 'B'.
            v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
}
