/*
 * Callbacks reporting a detected face action type and a separate integer action count.
 */
package com.cynotro.facear.tracker;

/**
 * 特殊表情检测监听
 */

public interface OnFaceTrackListener {

    enum FaceActionType {
        OPEN_MOUTH,
        BLINK_EYE,
        LIFT_EYE_BROWS
    }

    void onFaceAction(FaceActionType actionType);

    void onActionCount(int count);
}
