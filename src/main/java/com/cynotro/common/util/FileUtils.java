/*
 * Guesses an image file's type by reading its first 12 bytes and comparing them with known format
 * signatures, falling back to the file name's extension.
 */
package com.cynotro.common.util;

import android.text.TextUtils;

import com.cynotro.common.debug.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * File type helpers.
 */
public class FileUtils {

    /**
     * Extension for the image format found in the file's first bytes ("jpg", "png", "gif",
     * "webp", "bmp"); otherwise the extension of the file name, or "" if it has none.
     */
    public static String getFileExtension(File file) {
        byte[] head = new byte[12];
        int n = 0;
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // A single read may return fewer than 12 bytes, and it returns -1 for an empty file.
            // Each check below tests n first, so it never looks at bytes that were not read, and a
            // failed open leaves n at 0.
            n = in.read(head);
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
        if (n >= 3 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xD8 && (head[2] & 0xFF) == 0xFF) {
            return "jpg";
        }
        if (n >= 4 && (head[0] & 0xFF) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
            return "png";
        }
        if (n >= 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8') {
            return "gif";
        }
        if (n >= 12 && head[0] == 'R' && head[1] == 'I' && head[2] == 'F' && head[3] == 'F'
                && head[8] == 'W' && head[9] == 'E' && head[10] == 'B' && head[11] == 'P') {
            return "webp";
        }
        if (n >= 2 && head[0] == 'B' && head[1] == 'M') {
            return "bmp";
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // Uses the last dot, so "clip.tar.gz" gives "gz" and ".nomedia" gives "nomedia"; a name
        // without a dot gives "".
        return dot >= 0 ? name.substring(dot + 1) : "";
    }

    public static boolean isFileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }
}
