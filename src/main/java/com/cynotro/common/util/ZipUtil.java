/*
 * Extracts a zip file into a directory, streaming each entry through one 8 KB buffer. Before
 * writing, each entry's canonical path must lie inside the destination's canonical path, or the
 * whole extraction stops with an IOException; entries written before that stay on disk.
 */
package com.cynotro.common.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Zip archives.
 */
public class ZipUtil {

    /**
     * Extracts every entry of the archive below destDir (created if missing).
     */
    public static void unzip(String zipPath, String destDir) throws IOException {
        File dest = new File(destDir);
        // The IOException is thrown only when the directory is still absent after mkdirs.
        if (!dest.isDirectory() && !dest.mkdirs()) {
            throw new IOException("cannot create " + destDir);
        }
        ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath)));
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            // Canonical paths resolve ".." and symbolic links, so an entry name that climbs out of
            // destDir is caught by the prefix test.
            String destPath = dest.getCanonicalPath();
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(dest, entry.getName());
                String filePath = file.getCanonicalPath();
                // The separator is appended so a sibling such as "/data/out2" is not accepted as
                // inside "/data/out".
                if (!filePath.equals(destPath) && !filePath.startsWith(destPath + File.separator)) {
                    throw new IOException("entry outside destination: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                File parent = file.getParentFile();
                if (parent != null && !parent.isDirectory()) {
                    // Archives may list a file without its directory entries, so missing parents
                    // are made here.
                    parent.mkdirs();
                }
                OutputStream out = new FileOutputStream(file);
                try {
                    int n;
                    // read() on a ZipInputStream returns -1 at the end of the current entry, not
                    // of the archive, so this copies exactly one entry.
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    // Closing only the output stream leaves the archive open for getNextEntry.
                    out.close();
                }
            }
        } finally {
            in.close();
        }
    }
}
