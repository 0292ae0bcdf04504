/*
 * Wraps java.io.File for path strings: creating directories, testing and deleting files and trees,
 * copying, and reading or writing UTF-8 text. Every public method treats a null or empty path as a
 * no-op, false or null instead of throwing. The writers call createParentDirs first, so a target
 * in a missing folder can still be created. Several methods are aliases that forward to one
 * implementation. getFileSize forwards to the download package's FileUtils, not the util-package
 * class of the same name.
 */
package com.cynotro.common.util;

import android.text.TextUtils;

import com.cynotro.common.debug.Logger;
import com.cynotro.common.download.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * File and directory helpers on plain paths.
 */
public class FileUtil {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static void ensureDir(String dir) {
        if (TextUtils.isEmpty(dir)) {
            return;
        }
        File file = new File(dir);
        // Success of mkdirs is not reported; if a plain file already occupies the path, no
        // directory is made and nothing signals it.
        if (!file.isDirectory()) {
            file.mkdirs();
        }
    }

    public static void ensureDirectory(String dir) {
        ensureDir(dir);
    }

    public static void createDirs(String dir) {
        ensureDir(dir);
    }

    public static void createParentDirs(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File parent = new File(filePath).getParentFile();
        // A bare name such as "a.txt" has no parent, so nothing is created for it.
        if (parent != null) {
            ensureDir(parent.getAbsolutePath());
        }
    }

    public static boolean isDirWritable(String dir) {
        if (TextUtils.isEmpty(dir)) {
            return false;
        }
        File file = new File(dir);
        return file.isDirectory() && file.canWrite();
    }

    /** A file or a directory exists at the path. */
    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean fileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    public static boolean isFileExist(String path) {
        return fileExists(path);
    }

    public static boolean isFileExists(String path) {
        return fileExists(path);
    }

    public static boolean dirExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isDirectory();
    }

    /** A missing directory counts as empty. */
    public static boolean isDirEmpty(String path) {
        if (TextUtils.isEmpty(path)) {
            return true;
        }
        String[] names = new File(path).list();
        // list() returns null when the path is missing, is a plain file or cannot be read, so all
        // of those also count as empty.
        return names == null || names.length == 0;
    }

    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // isFile is tested first, so a directory is never deleted here and the call returns false;
        // use deleteDir for directories.
        return file.isFile() && file.delete();
    }

    public static void removeFile(String path) {
        deleteFile(path);
    }

    /** Deletes the directory and everything in it. */
    public static void deleteDir(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        deleteRecursive(new File(path));
    }

    private static void deleteRecursive(File file) {
        // listFiles is null for a plain file, so a file path is deleted directly. Children go
        // first so each directory is empty by the time its own delete runs, and failed deletes are
        // ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    public static long getFileSize(String path) {
        return FileUtils.getFileSize(path);
    }

    /**
     * Copies src to dst (created or overwritten); with deleteSource the source is removed after a
     * good copy. Returns false if the copy failed.
     */
    public static boolean copyFile(String src, String dst, boolean deleteSource) {
        if (!fileExists(src) || TextUtils.isEmpty(dst)) {
            Logger.logWarning("copyFile: no source " + src + " or no target " + dst);
            return false;
        }
        createParentDirs(dst);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            Logger.logException(e);
            return false;
        } finally {
            // Both streams are closed before the source is deleted, and a failed close is
            // swallowed, so success here means only that every read and write completed.
            close(in);
            close(out);
        }
        // Reached only after the loop ended without an exception. The result of deleteFile is not
        // checked, so true can be returned with the source still present.
        if (deleteSource) {
            deleteFile(src);
        }
        return true;
    }

    /** UTF-8 text of the file, or null if it cannot be read. */
    public static String readText(String path) {
        if (!fileExists(path)) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), UTF8);
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        } finally {
            close(in);
        }
    }

    public static boolean saveStringToFile(String content, String path, boolean append) {
        // Null content returns false, but an empty string still opens the file, so with append
        // false an existing file is truncated to zero bytes.
        if (content == null || TextUtils.isEmpty(path)) {
            return false;
        }
        createParentDirs(path);
        OutputStream out = null;
        try {
            out = new FileOutputStream(path, append);
            out.write(content.getBytes(UTF8));
            return true;
        } catch (Exception e) {
            Logger.logException(e);
            return false;
        } finally {
            close(out);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
