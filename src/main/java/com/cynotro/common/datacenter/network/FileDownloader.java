/*
 * Downloads a URL to a file through HttpClient and reports progress on the main thread. download
 * skips the network when the file already exists; otherwise it enqueues a TYPE_DOWNLOAD packet.
 * The response callback streams the body to disk in 2 KB chunks, posting one progress event per
 * chunk plus a final one. Failures are reported as onProgress(-1, -1, false).
 */
package com.cynotro.common.datacenter.network;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cynotro.common.debug.Logger;
import com.cynotro.common.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 *  下载管理单例类
 */
public class FileDownloader {

    private static final String TAG = "HttpDownloader";

    /**
     * Created lazily by getInstance with double-checked locking.
     */
    private static FileDownloader instance;

    /**
     * Every progress event is posted through this main-looper handler, so listeners run on the UI
     * thread in the order events were posted.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    // 下载管理类的单例模式获取
    public static FileDownloader getInstance() {
        if (instance == null) {
            synchronized (FileDownloader.class) {
                if (instance == null) {
                    instance = new FileDownloader();
                }
            }
        }

        return instance;
    }

    // 私有化构造函数
    private FileDownloader() {
    }

    // 下载进度监听
    public interface DownloadProgressListener {
        public void onProgress(long all, long current, boolean finish);
    }

    // 下载进度通知
    private void notifyProgress(final DownloadProgressListener listener, final long all, final long current, final boolean finish) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is dereferenced here on the main thread, so a null listener throws
                // here rather than in download.
                listener.onProgress(all, current, finish);
            }
        });
    }

    // 读取结果写到本地
    private void writeResponseToFile(File file, Response response, DownloadProgressListener listener) {
        int len = 0;
        byte[] buffer = new byte[2048];
        InputStream ins = null;
        FileOutputStream fos = null;
        long current = 0;

        try {
            // contentLength() is -1 when the server sends no length.
            long all = response.body().contentLength();
            ins = response.body().byteStream();
            fos = new FileOutputStream(file);

            while ((len = ins.read(buffer)) != -1) {
                current += len;
                fos.write(buffer, 0, len);
                // 进度通知
                notifyProgress(listener, all, current, false);
            }

            fos.flush();
            // Example: a 5000-byte length read in full gives (5000, 5000, true); a stream ending
            // at 4096 gives (5000, 4096, false); an unknown length gives (current, current, true).
            notifyProgress(listener, all < 0 ? current : all, all < 0 ? current : all, all < 0 || all == current);
        } catch (IOException e) {
            Logger.logException(e);
            // Bytes already written stay in the file; a later download call for the same path sees
            // that it exists and reports (0, 0, true).
            notifyProgress(listener, -1L, -1L, false);
        } finally {
            try {
                if (ins != null) {
                    ins.close();
                }

                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    // 下载文件
    public void download(String url, final String filePath, final DownloadProgressListener listener) {
        File file = new File(filePath);

        // An existing file counts as already downloaded, so the listener gets (0, 0, true) without
        // any request.
        if (file.exists()) {
            notifyProgress(listener, 0, 0, true);
        } else {
            FileUtil.deleteFile(file.getPath());

            RequestPacket requestPacket = new RequestPacket();
            requestPacket.type = RequestPacket.TYPE_DOWNLOAD;
            requestPacket.url = url;
            // Every download carries this same fixed tag.
            requestPacket.tag = "HttpDownloader";

            HttpClient.getInstance().enqueue(requestPacket, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    notifyProgress(listener, -1L, -1L, false);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Unsuccessful replies are closed before any file is opened, so nothing is
                    // written.
                    if (!response.isSuccessful()) {
                        response.close();
                        notifyProgress(listener, -1L, -1L, false);
                        return;
                    }
                    // Streams to disk on the callback thread; only the progress events go to the
                    // main thread.
                    writeResponseToFile(file, response, listener);
                }
            });
        }
    }
}
