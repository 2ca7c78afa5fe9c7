/*
 * Produces MD5 digests: encryptMD5 hashes raw bytes through MessageDigest, and crypt encodes the
 * text as UTF-8, hashes it and renders the digest as 32 hex characters.
 */
package com.telvonix.sdk.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class TPFMd5 {

    /**
     * Lowercase hex MD5 of the UTF-8 text; null is hashed as the empty text.
     */
    public static String crypt(String text) {
        byte[] digest = encryptMD5((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // Masking with 0xff turns a negative byte such as -1 into 255, so it prints as "ff"
            // rather than a sign-extended value, and %02x pads 5 to "05".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static byte[] encryptMD5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this path is not expected; it is rethrown
            // unchecked so callers need no checked exception.
            throw new IllegalStateException(e);
        }
    }
}
