/*
 * Turns a string into its MD5 digest as lower-case hex, giving "" when the input is null or the
 * platform has no MD5.
 */
package com.galrero.uimanager.data.qualerex;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest as the video server takes passwords.
 */
public class PbMD5Util {

    /**
     * The MD5 of the UTF-8 bytes of s, as 32 lower-case hex digits; "" for null.
     */
    public static String MD5(String s) {
        if (s == null) {
            return "";
        }
        try {
            // The digest is always 16 bytes, so the loop yields 32 characters. Masking with 0xff
            // turns each byte into an int from 0 to 255, so a byte of -1 prints as "ff".
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // This is the same "" that a null input gives, so a caller can't tell the two cases
            // apart.
            return "";
        }
    }
}
