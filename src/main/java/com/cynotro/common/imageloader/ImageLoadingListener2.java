/*
 * Callbacks for one image load: start, failure with an integer reason code, completion with a file
 * path and bitmap, and cancellation.
 */
package com.cynotro.common.imageloader;

import android.graphics.Bitmap;
import android.view.View;

public interface ImageLoadingListener2 {

    void onLoadingStarted(String imageUri, View view);

    void onLoadingFailed(String imageUri, View view, int failReason);

    void onLoadingComplete(String imageUri, String filePath, View view, Bitmap loadedImage);

    void onLoadingCancelled(String imageUri, View view);
}
