/*
 * Resolves the app's cache and files directories and remembers each one in a static field. Each
 * getter first tries the app-specific external directory. It creates that directory and keeps it
 * only if it is writable; otherwise it uses the internal directory. Once a path is stored, later
 * calls return it without checking storage again, even if storage state changes.
 */
package com.cynotro.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.cynotro.common.tool.AppContextHolder;

import java.io.File;

public class CachePathUtil {
    private static String cachePath;
    private static String filesPath;

    /**
     * 获取应用程序缓存目录,通常优先使用存储卡，如果存储卡不可写，使用当前应用内部缓存目录
     */
    public static String getCachePath() {
        if (!TextUtils.isEmpty(cachePath)) {
            return cachePath;
        }
        Context context = AppContextHolder.getContext();
        File sdcard = context.getExternalCacheDir();
        if (sdcard != null) {
            String path = sdcard.getAbsolutePath();
            FileUtil.ensureDir(path);
            if (FileUtil.isDirWritable(path)) {
                cachePath = path;
                return cachePath;
            }
        }
        // The internal fallback is created but not checked for write access.
        String path = context.getCacheDir().getAbsolutePath();
        FileUtil.ensureDir(path);
        cachePath = path;
        return cachePath;
    }

    /**
     * 获取应用程序文件存放目录,通常优先使用存储卡，如果存储卡不可写，使用当前应用内部文件目录
     */
    public static String getFilesPath() {
        if (!TextUtils.isEmpty(filesPath)) {
            return filesPath;
        }
        Context context = AppContextHolder.getContext();
        // The "files" argument makes the path a subdirectory named files under the external files
        // root.
        File sdcard = context.getExternalFilesDir("files");
        if (sdcard != null) {
            String path = sdcard.getAbsolutePath();
            FileUtil.ensureDir(path);
            if (FileUtil.isDirWritable(path)) {
                filesPath = path;
                return filesPath;
            }
        }
        String path = context.getFilesDir().getAbsolutePath();
        FileUtil.ensureDir(path);
        filesPath = path;
        return filesPath;
    }
}
