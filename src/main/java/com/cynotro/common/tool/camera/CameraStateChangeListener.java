/*
 * Callback contract for reporting camera operation outcomes, such as opening, focusing,
 * previewing, recording, flash and switching, as one enum value.
 */
package com.cynotro.common.tool.camera;

public interface CameraStateChangeListener {
    public enum CameraOperaResultType {
        UNKNOW, UNKNOW_ERROR, FOCUS_SUCCESS, FOCUS_FAIL, OPEN_SUCCESS, OPEN_FAIL, CLOSE_SUCCESS, CLOSE_FAIL, START_PREVIEW_SUCCESS,
        START_PREVIEW_FAIL, START_RECORD_SUCCESS,
        START_RECORD_FAIL, SWITCH_FLASH_MODE_SUCCESS,
        SWITCH_FLASH_MODE_FAIL, SWITCH_CAMERA_SUCCESS, SWITCH_CAMERA_FAIL,ERROR_EVICTED
    }
    /**
     * Only the result type is passed, so listeners tell outcomes apart by enum constant alone.
     */
    public void onCameraOperaResult(CameraOperaResultType type);
}
