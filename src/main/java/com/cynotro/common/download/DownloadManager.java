package com.cynotro.common.download;

import android.text.TextUtils;

import com.cynotro.common.debug.Logger;
import com.cynotro.common.util.FileUtil;
import com.liulishuo.filedownloader.a_2;
import com.liulishuo.filedownloader.l;
import com.liulishuo.filedownloader.v;

import java.util.HashMap;

/**
 * Keeps one listener per file URL in a plain HashMap. Only cancel removes an entry.
 */
public class DownloadManager {

    private HashMap<String, l> tasks = new HashMap<>();

    private DownloadManager() {
    }

    /**
     * The holder class is initialized, and the instance created, on the first getInstance call.
     */
    private static final class InstanceHolder {
        private static final DownloadManager INSTANCE = new DownloadManager();
    }

    public static DownloadManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Forwards only some callbacks to the wrapped listener: b(task) calls onStart, the
     * three-argument b calls onProgress, both non-Throwable a overloads call onComplete, and
     * a(task, Throwable) calls onStateChanged(-1). The rest only log.
     */
    private l createListener(final DownloadListener2 listener) {
        return new l() {
            @Override
            protected void a(a_2 task) {
                Logger.logDebug("task=" + task);
            }

            @Override
            protected void b(a_2 task) {
                Logger.logDebug("task=" + task);
                listener.onStart();
            }

            @Override
            protected void b(a_2 task, int soFarBytes, int totalBytes) {
                int progress = (int) (soFarBytes * 1.0f / totalBytes);
                Logger.logDebug("progress=" + progress + "totalBytes=" + totalBytes + "; soFarBytes=" + soFarBytes);
                // When totalBytes is 0 or less, no progress is forwarded. The listener gets state
                // -1 instead, the same value used for errors.
                if (totalBytes > 0) {
                    listener.onProgress(soFarBytes, totalBytes);
                } else {
                    listener.onStateChanged(-1);
                }
            }

            @Override
            protected void c(a_2 task) {
                Logger.logDebug("task=" + task);
            }

            @Override
            protected void c(a_2 task, int soFarBytes, int totalBytes) {
                Logger.logDebug("task=" + task);
            }

            @Override
            protected void a(a_2 task, int soFarByte, int totalBytes) {
                Logger.logDebug("task=" + task);
                listener.onComplete();
            }

            @Override
            protected void a(a_2 task, String serverId, boolean isServerResumed, int soFarByte, int totalBytes) {
                Logger.logDebug("task=" + task);
                listener.onComplete();
            }

            @Override
            protected void a(a_2 task, Throwable e) {
                Logger.logDebug("task=" + task);
                Logger.logException(e);
                listener.onStateChanged(-1);
            }

            @Override
            protected void a(a_2 task, Throwable ex, int soFarBytes, int totalBytes) {
                Logger.logDebug("task=" + task);
            }
        };
    }

    public void pause(String fileUrl) {
        Logger.logDebug("fileUrl=" + fileUrl);
        // An unknown URL is ignored. A paused URL stays in tasks, so isDownloading still returns
        // true.
        l listener = tasks.get(fileUrl);
        if (listener != null) {
            v.a().a(listener);
        }
    }

    public void download(String fileUrl, DownloadListener2 listener) {
        startDownload(fileUrl, null, false, listener);
    }

    /**
     * Acts only for a URL present in tasks. For an unknown URL the file at savePath is not
     * deleted.
     */
    public void cancel(String fileUrl, String savePath) {
        Logger.logDebug("fileUrl=" + fileUrl);
        l listener = tasks.get(fileUrl);
        if (listener != null) {
            v.a().a(listener);
            tasks.remove(fileUrl);
            FileUtil.deleteFile(savePath);
        }
    }

    public void download(String fileUrl, String savePath, DownloadListener2 listener) {
        startDownload(fileUrl, savePath, false, listener);
    }

    /**
     * An empty savePath falls back to FileUtils.getDownloadPath. With reuse false, a new listener
     * replaces any existing entry for the URL. With reuse true, an existing entry is kept and the
     * passed listener is ignored.
     */
    public void startDownload(String fileUrl, String savePath, boolean reuse, DownloadListener2 listener) {
        if (TextUtils.isEmpty(savePath)) {
            savePath = FileUtils.getDownloadPath(fileUrl);
        }
        Logger.logDebug("fileUrl=" + fileUrl + "; savePath=" + savePath);
        if (reuse == false) {
            l listener2 = createListener(listener);
            v.a().a(fileUrl).a(savePath).a(listener2).h();
            tasks.put(fileUrl, listener2);
        } else {
            l listener2 = tasks.get(fileUrl);
            if (listener2 == null) {
                listener2 = createListener(listener);
                v.a().a(fileUrl, listener2);
                tasks.put(fileUrl, listener2);
            }
            v.a().a(listener2, true);
        }
    }

    /**
     * True from startDownload until cancel, even after completion or error.
     */
    public boolean isDownloading(String fileUrl) {
        return tasks.containsKey(fileUrl);
    }
}
