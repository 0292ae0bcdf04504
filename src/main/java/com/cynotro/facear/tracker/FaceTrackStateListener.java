package com.cynotro.facear.tracker;

/**
 * 人脸跟踪状态
 */

public interface FaceTrackStateListener {

    // 人脸跟踪状态变化
    void onTrackingChanged(boolean isTracking);

    // 画布尺寸变化
    void onSizeChanged(int width, int height);

    // 人脸检测状态变化
    void onDetectingChanged(boolean isDetecting);
}
