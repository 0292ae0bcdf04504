/*
 * Callback contract for one download's lifecycle; the status constants count up from 0 as pending,
 * running, paused, done.
 */
package com.cynotro.common.download;

public interface DownloadListener2 {
    int STATUS_PENDING = 0;
    int STATUS_RUNNING = STATUS_PENDING + 1;
    int STATUS_PAUSED = STATUS_RUNNING + 1;
    int STATUS_DONE = STATUS_PAUSED + 1;

    void onStart();

    void onProgress(long soFarBytes, long totalBytes);

    void onComplete();

    void onCancel();

    void onStateChanged(int state);
}
