package com.cynotro.common.jni;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Request signing and MD5 digests, in plain Java. Hex output is lower case.
 */
public class MD5Sign {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** Lower-case hex MD5 of the UTF-8 bytes of the text. */
    public static String md5(String text) {
        MessageDigest digest = newDigest();
        digest.update(text.getBytes(UTF8));
        return toHex(digest.digest());
    }

    /**
     * Signature of a request: lower-case hex MD5 of the first len bytes of data followed by the
     * UTF-8 bytes of key (the session's salt, or "" when logged out).
     */
    public static String signByte(byte[] data, int len, String key) {
        MessageDigest digest = newDigest();
        digest.update(data, 0, len);
        if (key != null) {
            digest.update(key.getBytes(UTF8));
        }
        return toHex(digest.digest());
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16));
            sb.append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
