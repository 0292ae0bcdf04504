/*
 * Wraps a single native face tracker behind a lazily created singleton, checking the license and
 * loading the tracking model when the instance is first built. trackFace remaps the device
 * orientation for mirrored frames and runs tracking. It then rewrites every landmark's coordinates
 * and each face's roll before storing the faces in the caller's FaceTrackResult. hasFace runs the
 * same tracker only to report whether any face was found. release destroys the native instance and
 * drops the singleton.
 */
package com.cynotro.facear.tracker;

import android.support.annotation.NonNull;

import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.common.util.AppInfo;
import com.cynotro.rokk.tool.analytics.EventLogger;
import com.sensetime.stmobile.STCommon;
import com.sensetime.stmobile.STFaceTrackingNative;
import com.sensetime.stmobile.STLicenseUtils;
import com.sensetime.stmobile.model.STMobile106;
import com.sensetime.stmobile.model.STMobileFaceAction;
import com.sensetime.stmobile.model.STPoint;

public class FaceTracker {
    private static final int MAX_FACE_COUNT = 5;

    /**
     * Reflects the last license check; tracker setup continues even when that check fails.
     */
    public static boolean isLicensed() {
        return licensed;
    }

    private static boolean licensed = false;
    private static FaceTracker instance;

    /**
     * Double-checked locking, so concurrent first callers create only one instance.
     */
    public static FaceTracker getInstance() {
        if (instance == null)
            synchronized (FaceTracker.class) {
                if (instance == null)
                    instance = new FaceTracker();
            }
        return instance;
    }

    private FaceTracker() {
        initialize();
    }

    private STFaceTrackingNative tracker;

    private void initialize() {
        if (!STLicenseUtils.checkLicense(AppContextHolder.getContext())) {
            Logger.logError("checkLicense");

            if (AppInfo.isDebuggable(AppContextHolder.getContext()))
                EventLogger.logError("SenseTime checkLicense failed.");

            licensed = false;
        } else {
            licensed = true;
        }

        // A failing createInstance is only logged, and setFaceLimit still caps tracking at
        // MAX_FACE_COUNT faces.
        if (tracker == null) {
            STCommon.copyModelIfNeed("face_track_3.3.0.model", AppContextHolder.getContext());
            tracker = new STFaceTrackingNative();
            int result = tracker.createInstance(48, STCommon.getModelPath("face_track_3.3.0.model", AppContextHolder.getContext()));
            if (result != STCommon.ResultCode.ST_OK.getResultCode()) {
                EventLogger.logError("SenseTime createInstance failed. result=" + result);
            }
            tracker.setFaceLimit(MAX_FACE_COUNT);
        }
    }

    /**
     * Keeps only each action's face, in the same order, so faces[i] matches faceActions[i].
     */
    private STMobile106[] toMobile106s(STMobileFaceAction[] actions) {
        STMobile106[] mobiles = new STMobile106[actions.length];
        for (int i = 0; i < actions.length; i++) {
            mobiles[i] = actions[i].face;
        }

        return mobiles;
    }

    public FaceTrackResult trackFace(byte[] data, FaceTrackResult result) {
        int currentOrientation = Accelerometer.getDeviceOrientation();
        int orientation = currentOrientation;

        // mirrored frames need the device orientation remapped before tracking
        if (result.mirrored) {
            // With rotation 270, orientations 0 and 2 swap; with any other rotation, 1 and 3 swap.
            // For example, a mirrored 90-degree frame read at orientation 1 is tracked as 3, and
            // other orientations pass through unchanged.
            if (result.rotation == 270) {
                if (currentOrientation == 0)
                    orientation = 2;
                else if (currentOrientation == 2)
                    orientation = 0;
                else
                    orientation = currentOrientation;
            } else {
                if (currentOrientation == 1)
                    orientation = 3;
                else if (currentOrientation == 3)
                    orientation = 1;
                else
                    orientation = currentOrientation;
            }
        }

        System.currentTimeMillis();
        STMobileFaceAction[] faceActions = tracker.trackFaceAction(data, 3, result.width, result.height, orientation);

        if (faceActions != null) {
            for (STMobileFaceAction action : faceActions) {
                STPoint[] points = action.getFace().points_array;
                // Each of the 106 landmarks is rewritten in place: the new x is height minus the
                // old y, and the new y is the old x, or width minus the old x when mirrored. For
                // example, with width 640 and height 480, (100, 200) becomes (280, 100), or (280,
                // 540) when mirrored.
                for (int i = 0; i < 106; i++) {
                    float x = points[i].getX();
                    final float y = result.height - points[i].getY();
                    if (result.mirrored)
                        x = result.width - x;
                    points[i].setX(y);
                    points[i].setY(x);
                }

                // Roll is shifted by the same quarter turn: roll 10 becomes -80, or -100 when
                // mirrored.
                if (result.mirrored) {
                    action.getFace().roll = -(action.getFace().roll + 90);
                } else {
                    action.getFace().roll = action.getFace().roll - 90;
                }
            }

            result.faces = toMobile106s(faceActions);
        }

        return result;
    }

    public boolean hasFace(@NonNull byte[] data, int format, int width, int height, int orientation) {
        // Rejects empty data or non-positive sizes before calling the tracker, even though data is
        // annotated NonNull.
        if (data == null || data.length <= 0 || width <= 0 || height <= 0) {
            Logger.logDebug("data=" + data + "; widht=" + width + "; height=" + height);
            return false;
        }

        STMobileFaceAction[] faceActions = tracker.trackFaceAction(data, format, width, height, orientation);
        if (faceActions == null || faceActions.length <= 0)
            return false;

        return true;
    }

    /**
     * The next getInstance() builds a new tracker.
     */
    public void release() {
        // licensed keeps its value until the next getInstance runs initialize again.
        if (tracker != null)
            tracker.destroy();
        instance = null;
    }
}
