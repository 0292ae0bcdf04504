package com.cynotro.rokk.tool;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.cynotro.common.blur.ImageBlur;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.download.FileUtils;
import com.cynotro.common.tool.ThreadPoolManager;
import com.cynotro.common.util.BitmapUtil;
import com.cynotro.common.util.FileUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an image to the download folder (the path FileUtils.getDownloadPath gives, so the next
 * load finds it there), blurs it and hands it back on the main thread. A failed download or decode
 * gives no callback.
 */
public class BlurImageLoader {

    public interface BlurCallback {
        void onBlurred(String path, Bitmap bitmap);
    }

    /**
     * Down- and up-scaling factor of the blur used when the native blur is missing.
     */
    private static final int SCALE = 8;

    public static void load(final String url, final BlurCallback callback) {
        ThreadPoolManager.getPool().execute(new Runnable() {
            @Override
            public void run() {
                final String path = FileUtils.getDownloadPath(url);
                if (!FileUtil.exists(path) && !download(url, path)) {
                    return;
                }
                Bitmap source = BitmapUtil.decodeFile(path);
                if (source == null) {
                    return;
                }
                final Bitmap blurred = blur(source);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onBlurred(path, blurred);
                    }
                });
            }
        });
    }

    private static Bitmap blur(Bitmap source) {
        try {
            return ImageBlur.blurImage(source);
        } catch (LinkageError e) {
            // native blur library missing: scale down and back up with filtering
            int width = Math.max(1, source.getWidth() / SCALE);
            int height = Math.max(1, source.getHeight() / SCALE);
            Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
            return Bitmap.createScaledBitmap(small, source.getWidth(), source.getHeight(), true);
        }
    }

    private static boolean download(String url, String path) {
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        // Written beside the target and renamed when complete, so a load never sees a partial file.
        String tmpPath = path + "." + Thread.currentThread().getId() + ".tmp";
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            FileUtil.createParentDirs(path);
            in = connection.getInputStream();
            out = new FileOutputStream(tmpPath);
            byte[] buffer = new byte[8 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
            return new File(tmpPath).renameTo(new File(path));
        } catch (Exception e) {
            Logger.logException(e);
            FileUtil.deleteFile(tmpPath);
            return false;
        } finally {
            closeQuietly(out);
            closeQuietly(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Logger.logException(e);
        }
    }
}
