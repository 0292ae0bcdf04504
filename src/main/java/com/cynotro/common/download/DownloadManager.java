/*
 * Wraps the FileDownloader library so each download is tracked by its URL. startDownload creates
 * or reuses a library listener that forwards events to a DownloadListener2, and stores it in a
 * URL-keyed map that pause, cancel and isDownloading look up. The manager is a lazily built
 * singleton, and its map is a plain HashMap with no locking.
 */
package com.cynotro.common.download;

import android.text.TextUtils;

import com.cynotro.common.debug.Logger;
import com.cynotro.common.util.FileUtil;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.util.HashMap;

public class DownloadManager {

    /**
     * Maps each URL to its library listener; an entry is removed only by cancel, so it outlives
     * both completion and errors.
     */
    private HashMap<String, FileDownloadListener> tasks = new HashMap<>();

    private DownloadManager() {
    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and class initialization
     * ensures only one is ever constructed.
     */
    private static final class InstanceHolder {
        private static final DownloadManager INSTANCE = new DownloadManager();
    }

    public static DownloadManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Forwards only some callbacks to the wrapped listener: started calls onStart, progress calls
     * onProgress, completed calls onComplete, and error calls onStateChanged(-1). The rest only
     * log.
     */
    private FileDownloadListener createListener(final DownloadListener2 listener) {
        return new FileDownloadListener() {
            @Override
            protected void completed(BaseDownloadTask task) {
                Logger.logDebug("task=" + task);
                listener.onComplete();
            }

            @Override
            protected void started(BaseDownloadTask task) {
                Logger.logDebug("task=" + task);
                listener.onStart();
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // The percentage is only logged; for example, 512 of 2048 bytes gives 25. A total
                // of 0 makes the float division give infinity or NaN rather than throw.
                int progress = (int) (soFarBytes * 100.0f / totalBytes);
                Logger.logDebug("progress=" + progress + "totalBytes=" + totalBytes + "; soFarBytes=" + soFarBytes);
                if (totalBytes > 0) {
                    listener.onProgress(soFarBytes, totalBytes);
                } else {
                    listener.onStateChanged(-1);
                }
            }

            @Override
            protected void warn(BaseDownloadTask task) {
                Logger.logDebug("task=" + task);
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                Logger.logDebug("task=" + task);
            }

            @Override
            protected void pending(BaseDownloadTask task, int soFarByte, int totalBytes) {
                Logger.logDebug("task=" + task);
            }

            @Override
            protected void connected(BaseDownloadTask task, String serverId, boolean isServerResumed, int soFarByte, int totalBytes) {
                Logger.logDebug("task=" + task);
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                Logger.logDebug("task=" + task);
                Logger.logException(e);
                listener.onStateChanged(-1);
            }

            @Override
            protected void retry(BaseDownloadTask task, Throwable ex, int soFarBytes, int totalBytes) {
                Logger.logDebug("task=" + task);
            }
        };
    }

    public void pause(String fileUrl) {
        Logger.logDebug("fileUrl=" + fileUrl);
        FileDownloadListener listener = tasks.get(fileUrl);
        if (listener != null) {
            // Pausing keeps the map entry, so isDownloading stays true and startDownload with
            // reuse can resume through the same listener.
            FileDownloader.getImpl().pause(listener);
        }
    }

    public void download(String fileUrl, DownloadListener2 listener) {
        startDownload(fileUrl, null, false, listener);
    }

    public void cancel(String fileUrl, String savePath) {
        Logger.logDebug("fileUrl=" + fileUrl);
        FileDownloadListener listener = tasks.get(fileUrl);
        // Only tracked URLs are cancelled. savePath is deleted exactly as given, so callers that
        // used the default path must pass that derived path.
        if (listener != null) {
            FileDownloader.getImpl().pause(listener);
            tasks.remove(fileUrl);
            FileUtil.deleteFile(savePath);
        }
    }

    public void download(String fileUrl, String savePath, DownloadListener2 listener) {
        startDownload(fileUrl, savePath, false, listener);
    }

    public void startDownload(String fileUrl, String savePath, boolean reuse, DownloadListener2 listener) {
        // An empty savePath falls back to the download cache directory plus the URL's file name.
        if (TextUtils.isEmpty(savePath)) {
            savePath = FileUtils.getDownloadPath(fileUrl);
        }
        Logger.logDebug("fileUrl=" + fileUrl + "; savePath=" + savePath);
        if (reuse == false) {
            // Without reuse, a fresh task always starts, and its listener replaces any earlier map
            // entry for the URL.
            FileDownloadListener taskListener = createListener(listener);
            FileDownloader.getImpl().create(fileUrl).setPath(savePath).setListener(taskListener).start();
            tasks.put(fileUrl, taskListener);
        } else {
            // With reuse, a tracked listener is kept and the listener argument is ignored, so
            // callbacks keep going to the earlier DownloadListener2.
            FileDownloadListener taskListener = tasks.get(fileUrl);
            if (taskListener == null) {
                taskListener = createListener(listener);
                // An untracked URL gets a new listener swapped onto the library's existing task
                // for that URL before it starts.
                FileDownloader.getImpl().replaceListener(fileUrl, taskListener);
                tasks.put(fileUrl, taskListener);
            }
            FileDownloader.getImpl().start(taskListener, true);
        }
    }

    public boolean isDownloading(String fileUrl) {
        return tasks.containsKey(fileUrl);
    }
}
