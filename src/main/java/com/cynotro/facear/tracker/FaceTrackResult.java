/*
 * Holds one camera frame's geometry and the face landmarks tracked in it, and turns those
 * landmarks and head angles into gesture checks such as open mouth, blink, nod, shake and head
 * turn. The ratio checks divide a landmark distance by the face's eye_dist, so their thresholds do
 * not depend on how large the face appears. Methods that take an index check one face, or any face
 * when the index is -1, and each any* method loops back through its per-index version. Nod and
 * shake detection keep pitch and yaw extremes across calls, so their results depend on being
 * called frame after frame.
 */
package com.cynotro.facear.tracker;

import android.graphics.PointF;

import com.cynotro.common.util.GeometryUtil;
import com.sensetime.stmobile.model.STMobile106;

public class FaceTrackResult {
    public int orientation;
    public int width; // width of the frame
    public int height; // height of the frame
    public int rotation; // rotation degrees of the frame
    public boolean mirrored;

    /**
     * FaceTracker.trackFace assigns this only when the tracker returns a non-null array, so it can
     * still hold earlier faces; entries may be null, and every check skips them.
     */
    public STMobile106[] faces;
    public float offsetX;
    public float offsetY;

    /**
     * Copies the frame settings only; faces, offsetX and offsetY keep their current values.
     */
    public void copyFrom(FaceTrackResult result) {
        this.orientation = result.orientation;
        this.height = result.height;
        this.width = result.width;
        this.rotation = result.rotation;
        this.mirrored = result.mirrored;
    }

    public boolean anyEyeOpen() {
        if (faces != null) {
            for (int i = 0; i < faces.length; i++) {

                if (faces[i] == null)
                    continue;

                PointF[] points = FacePointUtil.fromStPoints(faces[i].points_array);
                // The distance between landmarks 72 and 73 is taken relative to eye_dist; for
                // example, 12 over 50 gives 0.24, which is above 0.2, so the face counts as having
                // an eye open.
                float dLeftEye = GeometryUtil.distance(points[72].x, points[72].y, points[73].x, points[73].y);
                float ratio = dLeftEye / faces[i].eye_dist;
                if (ratio > 0.2f)
                    return true;
            }
        }

        return false;
    }

    public boolean isMouthOpen(int index) {
        if (index == -1) {
            return anyMouthOpen();
        } else {
            // An index past the end of the array or a null face gives false rather than an
            // exception.
            if (faces == null || faces.length < index + 1 || faces[index] == null)
                return false;

            PointF[] points = FacePointUtil.fromStPoints(faces[index].points_array);
            // Mouth opening is the distance between landmarks 98 and 102 relative to eye_dist; for
            // example, 15 over 60 gives 0.25, which passes the 0.2 threshold.
            float ih = GeometryUtil.distance(points[98].x, points[98].y, points[102].x, points[102].y);
            float ratio = ih / faces[index].eye_dist;

            return (ratio > 0.2f);
        }
    }

    public boolean anyMouthOpen() {
        if (faces != null) {
            for (int i = 0; i < faces.length; i++) {

                if (isMouthOpen(i)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * These are shared by all faces and kept between calls. Slot 0 holds the last value at or
     * above the positive threshold and slot 1 the last value at or below the negative one; zero
     * means not yet seen.
     */
    private float[] pitchExtremes = new float[2];
    private float[] yawExtremes = new float[2];

    public boolean isNodding(int index) {
        if (faces == null)
            return false;

        if (index == -1)
            return anyNodding();

        else {
            // Unlike isMouthOpen, this has no bounds check, so callers must pass -1 or an index
            // inside faces.
            if (faces[index] == null)
                return false;

            float p = faces[index].pitch;
            if (p >= 12)
                pitchExtremes[0] = p;

            if (p <= -12)
                pitchExtremes[1] = p;

            // A nod needs both extremes since the last reset, for example pitch 15 in one frame
            // and -13 in a later one. Both slots are then cleared, so the next nod must swing
            // through both again.
            if (pitchExtremes[0] != 0 && pitchExtremes[1] != 0) {

                pitchExtremes[0] = 0;
                pitchExtremes[1] = 0;

                return true;
            }

            return false;
        }
    }

    public boolean anyNodding() {
        if (faces != null) {
            for (int i = 0; i < faces.length; i++) {
                if (isNodding(i)) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean isHeadDown(int index) {
        if (faces == null)
            return false;

        if (index == -1) {
            return anyHeadDown();

        } else {

            if (faces[index] == null)
                return false;

            float p = faces[index].pitch;
            // This also records the pitch as the downward extreme, so a head-down check can
            // complete a later isNodding result.
            if (p <= -12) {
                pitchExtremes[1] = p;
                return true;
            }
            return false;
        }
    }

    /**
     * Only hasBlinked sets this, and it clears the flag before returning, so it is false between
     * calls.
     */
    private boolean eyesClosed;

    public boolean hasBlinked() {
        if (faces != null) {
            for (int i = 0; i < faces.length; i++) {

                if (faces[i] == null)
                    continue;

                PointF[] points = FacePointUtil.fromStPoints(faces[i].points_array);
                float dLeftEye = GeometryUtil.distance(points[72].x, points[72].y, points[73].x, points[73].y);
                float dRightEye = GeometryUtil.distance(points[75].x, points[75].y, points[76].x, points[76].y);

                float ratio = dLeftEye / faces[i].eye_dist;
                float ratioR = dRightEye / faces[i].eye_dist;
                // Returns true as soon as either eye ratio of a non-null face drops below 0.1; for
                // example, 4 over 50 gives 0.08.
                if (!eyesClosed && (ratio < 0.1f || ratioR < 0.1f)) {
                    eyesClosed = true;
                }

                if (eyesClosed) {
                    eyesClosed = false;
                    return true;
                }
            }
        }

        return false;
    }

    public boolean hasWideOpenEyes() {
        if (faces != null) {
            for (int i = 0; i < faces.length; i++) {
                if (faces[i] == null)
                    continue;

                PointF[] points = FacePointUtil.fromStPoints(faces[i].points_array);
                // Uses landmark pairs 67/55 and 68/58 rather than the blink pairs, and both ratios
                // must reach 0.3; for example, 18 over 55 is about 0.33.
                float dLeftEye = GeometryUtil.distance(points[67].x, points[67].y, points[55].x, points[55].y);
                float dRightEye = GeometryUtil.distance(points[68].x, points[68].y, points[58].x, points[58].y);

                float ratio = dLeftEye / faces[i].eye_dist;
                float ratioR = dRightEye / faces[i].eye_dist;
                if (ratio >= 0.3f && ratioR >= 0.3f) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean isHeadTurnedRight(int index) {
        if (faces == null)
            return false;

        if (index == -1)
            return anyTurnedRight();

        else {

            if (faces[index] == null)
                return false;

            // A yaw of 20 or more counts as turned right, and isHeadTurnedLeft uses -20 or less;
            // values in between are neither.
            if (faces[index].yaw >= 20)
                return true;
            else
                return false;
        }
    }

    public boolean anyTurnedRight() {
        if (faces != null) {
            for (int i = 0; i < faces.length; i++) {
                if (isHeadTurnedRight(i)) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean isHeadTurnedLeft(int index) {
        if (faces == null)
            return false;

        if (index == -1)
            return anyTurnedLeft();

        else {
            if (faces[index] == null)
                return false;

            if (faces[index].yaw <= -20)
                return true;
            else
                return false;
        }
    }

    public boolean anyTurnedLeft() {
        if (faces != null) {
            for (int i = 0; i < faces.length; i++) {
                if (isHeadTurnedLeft(i)) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean isShaking(int index) {
        if (faces == null)
            return false;

        if (index == -1)
            return anyShaking();

        else {
            if (faces[index] == null)
                return false;

            float w = faces[index].yaw;
            if (w >= 20)
                yawExtremes[0] = w;

            if (w <= -20)
                yawExtremes[1] = w;

            // Works like nodding but on yaw: yaw 25 followed later by -22 reports one shake and
            // clears both slots. Because the slots are shared, extremes from different faces in
            // anyShaking can combine.
            if (yawExtremes[0] != 0 && yawExtremes[1] != 0) {

                yawExtremes[0] = 0;
                yawExtremes[1] = 0;

                return true;
            }

            return false;
        }
    }

    public boolean anyShaking() {
        if (faces != null) {
            for (int i = 0; i < faces.length; i++) {
                if (isShaking(i)) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean anyHeadDown() {
        if (faces != null) {
            for (int i = 0; i < faces.length; i++) {
                if (isHeadDown(i)) {
                    return true;
                }
            }
        }

        return false;
    }
}
