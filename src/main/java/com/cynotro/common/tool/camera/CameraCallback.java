/*
 * Delivers the result of a camera capture: a bitmap on success, or an int code on error.
 */
package com.cynotro.common.tool.camera;

import android.graphics.Bitmap;

public interface CameraCallback {
    public void onPictureTaken(Bitmap picture);

    public void onError(int result);
}
