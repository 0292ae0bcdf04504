/*
 * Holds the settings for one camera session: camera id, preview, picture and thumbnail sizes,
 * flash and focus modes, and a save directory. The constructor is private, so instances come only
 * from create(), which runs applyDefaults() right away. At that point every checked field is still
 * empty or zero, so each default is filled in from Camera.Parameters, CameraSizeConstants and
 * CachePaths. The Camera.Size fields are not set here.
 */
package com.cynotro.common.tool.camera;

import android.hardware.Camera;
import android.text.TextUtils;

import com.cynotro.common.config.CachePaths;

public class CameraConfig {

    public static final int RESULT_CODE = 1006632;

    public static final int FRAME_RATE = 23;
    public static final int TIMEOUT_MS = 10000;
    public static final int DELAY_MS = 2000;

    public Camera.Size previewSize;
    public Camera.Size pictureSize;
    Camera.Size thumbnailSize;

    int cameraId;
    public int previewWidth;
    public int previewHeight;
    public int pictureWidth;
    public int pictureHeight;
    public int thumbnailWidth;
    public int thumbnailHeight;

    public String flashMode;
    public String focusMode;
    public String savePath;

    /**
     * Private so that create() is the only way to build a config, which makes sure defaults are
     * always applied.
     */
    private CameraConfig(int cameraId) {
        this.cameraId = cameraId;
    }

    public static CameraConfig create(int cameraId) {
        CameraConfig config = new CameraConfig(cameraId);
        config.applyDefaults();
        return config;
    }

    /**
     * Each width and height pair is replaced as a unit: if either one is zero, both take the
     * defaults. For example, 540 by 0 becomes 540 by 960, never a mixed pair.
     */
    private void applyDefaults() {
        if (TextUtils.isEmpty(flashMode)) {
            flashMode = Camera.Parameters.FLASH_MODE_OFF;
        }
        if (TextUtils.isEmpty(focusMode)) {
            focusMode = Camera.Parameters.FOCUS_MODE_AUTO;
        }

        if (previewWidth == 0 || previewHeight == 0) {
            previewWidth = CameraSizeConstants.PREVIEW_WIDTH;
            previewHeight = CameraSizeConstants.PREVIEW_HEIGHT;
        }

        if (pictureWidth == 0 || pictureHeight == 0) {
            pictureWidth = CameraSizeConstants.PICTURE_WIDTH;
            pictureHeight = CameraSizeConstants.PICTURE_HEIGHT;
        }

        if (thumbnailWidth == 0 || thumbnailHeight == 0) {
            thumbnailWidth = CameraSizeConstants.THUMB_WIDTH;
            thumbnailHeight = CameraSizeConstants.THUMB_HEIGHT;
        }

        // Falls back to the app cache directory when no save directory was set.
        if (TextUtils.isEmpty(savePath)) {
            savePath = CachePaths.getCachePath();
        }
    }
}
