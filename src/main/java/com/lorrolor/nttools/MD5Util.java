/*
 * Turns a string into its MD5 digest as 32 lowercase hex characters, for use as a stable cache
 * file name.
 */
package com.lorrolor.nttools;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * The hex MD5 of a string, used as a cache file name.
 */
public class MD5Util {

    public static String encode(String text) {
        try {
            // String.valueOf turns a null text into "null", so null hashes like that literal.
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // If MD5 is unavailable, the name falls back to the decimal hashCode.
            return String.valueOf(text.hashCode());
        }
    }
}
