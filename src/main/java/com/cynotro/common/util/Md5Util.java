/*
 * Computes MD5 digests of a file's contents or of a string, written as 32 uppercase hex
 * characters. fileMd5 reads the file in 4 KB chunks and returns null on any failure. stringMd5
 * hashes the string's bytes and returns the input itself if MD5 is unavailable. Both use toHex for
 * the formatting.
 */
package com.cynotro.common.util;

import com.cynotro.common.debug.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    private static String toHex(byte[] bytes) {
        char[] HEX_DIGITS = {
                '0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
        };
        StringBuilder buf = new StringBuilder(32);
        for (byte b : bytes) {
            // Writes the high nibble, then the low one. The mask undoes sign extension: for b =
            // -1, (b >> 4) is -1, the mask gives 15, and the output is "FF".
            buf.append(HEX_DIGITS[(b >> 4) & 0x0f]).append(HEX_DIGITS[b & 0x0f]);
        }
        return buf.toString();
    }

    public static String fileMd5(File file) {
        String result = null;
        InputStream is = null;
        byte[] buffer = new byte[4096];
        try {
            is = new FileInputStream(file);
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            int read;
            while ((read = is.read(buffer)) > 0)
                md5.update(buffer, 0, read);
            result = toHex(md5.digest());
        } catch (Exception ignored) {
        } finally {
            try {
                if (is != null)
                    is.close();
            } catch (Exception ignored) {
            }
        }
        // Null means the file could not be opened, read or hashed; exceptions are swallowed.
        return result;
    }

    public static String stringMd5(String str) {
        String result = str;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so the hash of non-ASCII text depends
            // on that charset.
            byte[] dataBytes = str.getBytes();
            md5.update(dataBytes, 0, dataBytes.length);
            result = toHex(md5.digest());
        } catch (NoSuchAlgorithmException e) {
            Logger.logException(e);
        }
        return result;
    }
}
