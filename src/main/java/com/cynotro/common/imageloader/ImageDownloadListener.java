/*
 * Callbacks for a finished download's file path and for download progress.
 */
package com.cynotro.common.imageloader;

import android.view.View;

public interface ImageDownloadListener {

    void onFileReady(String path);

    void onProgressUpdate(String imageUri, View view, int current, int total);
}
