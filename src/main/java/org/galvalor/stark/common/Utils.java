/*
 * Two static helpers with no shared state: an MD5 hex digest of a string, and an in-place XOR with
 * one byte.
 */
package org.galvalor.stark.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Utils {
    private Utils() {
    }

    /** Lower-case hex MD5 of the UTF-8 bytes. */
    public static String getMd5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xff stops negative bytes from sign-extending, so each byte gives
                // exactly two digits and the result is 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is turned into an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    /** XORs each byte of data with key, in place. */
    public static void xor(byte key, byte[] data) {
        for (int i = 0; i < data.length; i++) {
            // XOR with the same key again restores the data: 0x5A ^ 0x0F = 0x55, and 0x55 ^ 0x0F =
            // 0x5A.
            data[i] ^= key;
        }
    }
}
