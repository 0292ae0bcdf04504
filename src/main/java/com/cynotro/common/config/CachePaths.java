package com.cynotro.common.config;

import android.os.Environment;

import com.cynotro.common.util.CachePathUtil;
import com.cynotro.common.util.FileUtil;

import java.io.File;

/**
 * The app's directories, built on CachePathUtil's cache and files paths. No trailing "/".
 */
public class CachePaths {

    public static String getCachePath() {
        return CachePathUtil.getCachePath();
    }

    /** Path of a file directly in the cache directory. */
    public static String getCachePath(String fileName) {
        return getCachePath() + "/" + fileName;
    }

    public static String getCacheRoot() {
        return getCachePath();
    }

    /** Downloaded masks: MaskInfo keeps its zip files and folders in the cache root's "en". */
    public static String getMaskCacheDir() {
        return getCacheRoot() + "/en";
    }

    public static String getDownloadDir() {
        return dir(getCachePath() + "/download");
    }

    public static String getVideoCacheDir() {
        return dir(getCachePath() + "/video");
    }

    /** Persistent app data (e.g. GIF frames and output). */
    public static String getRootDir() {
        return CachePathUtil.getFilesPath();
    }

    /** Photos and videos just recorded. */
    public static String getMediaDir() {
        return dir(getRootDir() + "/media");
    }

    /** Gallery folder for media the user saves; the app's files path if there is no shared storage. */
    public static String getSaveDir() {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (dcim != null) {
            String path = dir(dcim.getAbsolutePath() + "/Rokk");
            if (FileUtil.isDirWritable(path)) {
                return path;
            }
        }
        return dir(getRootDir() + "/Rokk");
    }

    private static String dir(String path) {
        FileUtil.ensureDir(path);
        return path;
    }
}
