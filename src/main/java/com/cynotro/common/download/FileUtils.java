/*
 * File helpers for the download code: they classify URLs by scheme, derive a cache path from a
 * download URL, and walk a directory tree. collectFiles is the recursive walker that
 * getFilesSortedByTime and getFileSize build on, each passing it a fresh list.
 */
package com.cynotro.common.download;

import android.net.Uri;
import android.text.TextUtils;

import com.cynotro.common.config.CachePaths;
import com.cynotro.common.debug.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileUtils {
    public static final int TYPE_INVALID = -1;
    public static final int TYPE_LOCAL   = 0;
    public static final int TYPE_NETWORK = 1;

    public static int getUrlType(String url) {
        int urlType = TYPE_INVALID;
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                String scheme = uri.getScheme();
                if (!TextUtils.isEmpty(scheme)) {
                    if (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")) {
                        urlType = TYPE_NETWORK;
                    } else if (scheme.equalsIgnoreCase("file")) {
                        urlType = TYPE_LOCAL;
                    }
                }
            }
        }

        return urlType;
    }

    public static List<File> getFilesSortedByTime(File dir) {
        List<File> files = collectFiles(dir, new ArrayList<File>());
        if (files != null && files.size() > 0) {
            // newest first
            Collections.sort(files, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareByTime((File) lhs, (File) rhs);
                }

                // Order is reversed: an older lhs returns 1 and sorts after rhs, giving newest
                // first. Equal times keep their listed order because Collections.sort is stable.
                private int compareByTime(File lhs, File rhs) {
                    if (lhs.lastModified() < rhs.lastModified()) {
                        return 1;  
                    }
                    else if (lhs.lastModified() == rhs.lastModified()) {
                        return 0;  
                    }
                    else {
                        return -1;  
                    }
                }
            });
        }

        return files;
    }
    
    /**
     * 从给定的目录下搜集所有的文件
     */
    public static List<File> collectFiles(File dir, List<File> collectedFiles) {
        // A missing path, a plain file or a null list returns the argument unchanged.
        if (dir.exists() && dir.isDirectory() && collectedFiles != null) {
            File[] files = dir.listFiles();
            // listFiles returns null on an I/O error or an unreadable directory, which is then
            // skipped.
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        // Recursion appends into the same list, so nested files flatten into one
                        // list and directories themselves are never added.
                        collectFiles(file, collectedFiles);
                    } else {
                        collectedFiles.add(file);
                    }
                }
            }
        }

        return collectedFiles;
    }

    public static String getDownloadPath(String fileUrl) {
        String filePath = fileUrl;
        // An empty or null URL is returned as is.
        if (!TextUtils.isEmpty(fileUrl)) {
            Uri uri = Uri.parse(fileUrl);
            String fileName = uri.getLastPathSegment();
            if (fileName != null) {
                fileName = new File(fileName).getName();
            }
            Logger.logDebug("fileName=" + fileName);
            filePath = CachePaths.getDownloadDir() + "/" + fileName;
        }

        return filePath;
    }

    public static long getFileSize(String targetPath) {
        // -1 marks an empty path or nothing on disk. An empty directory gives 0, and any other
        // directory sums the lengths of all nested files.
        long totalSize = -1;
        if (!TextUtils.isEmpty(targetPath)) {
            File targetFile = new File(targetPath);
            if (targetFile.exists() && targetFile.isFile()) {
                totalSize = targetFile.length();
            } else if (targetFile.exists() && targetFile.isDirectory()) {
                totalSize = 0;
                List<File> files = collectFiles(targetFile, new ArrayList<File>());
                for (File file : files) {
                    totalSize += file.length();
                }
            }

            Logger.logWithTag("size", "totalSize" + totalSize);
        }

        return totalSize;
    }
}
