/*
 * Hashes a string with MD5 or SHA-256 and returns the digest as lowercase hex. If the algorithm is
 * unavailable, it returns a fixed marker string instead.
 */
package com.utility;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SBEncryptHelper {
    public static String convertMD5(String str) {
        String MD5 = "";
        try{
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so non-ASCII input hashes as encoded
            // in that charset.
            md.update(str.getBytes());
            byte[] byteData = md.digest();
            StringBuilder sb = new StringBuilder();

            for (byte byteDatum : byteData) {
                // Adding 0x100 gives a three-digit hex number, and substring(1) drops the leading
                // 1 to keep a zero pad. For example, byte 0x0a becomes 0x10a, then "10a", then
                // "0a".
                sb.append(Integer.toString((byteDatum & 0xff) + 0x100, 16).substring(1));
            }
            MD5 = sb.toString();
        } catch(NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Callers get this marker instead of an exception, so they have to compare the result
            // against it.
            MD5 = "md5Failed";
        }
        return MD5;
    }

    public static String convertSHA256(String str) {
        String SHA = "";

        try{
            MessageDigest sh = MessageDigest.getInstance("SHA-256");
            sh.update(str.getBytes());
            byte[] byteData = sh.digest();
            StringBuilder sb = new StringBuilder();

            for (byte byteDatum : byteData) {
                sb.append(Integer.toString((byteDatum & 0xff) + 0x100, 16).substring(1));
            }

            SHA = sb.toString();

        } catch(NoSuchAlgorithmException e) {
            e.printStackTrace();
            SHA = "sha256failed";
        }

        return SHA;
    }
}
