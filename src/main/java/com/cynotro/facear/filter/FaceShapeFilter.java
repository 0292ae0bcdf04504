/*
 * Runs the vert_face_shape vertex shader with a given fragment shader and feeds it per-frame time
 * and a frame count. When control indices are configured, it also sends each tracked face's scale
 * and selected landmark positions. The index list is parsed in initLocations, and callers hand in
 * faces through setFaces. bindUniforms reads both on each draw and normalizes coordinates to the
 * output size. With no configuration or no faces, only the MVP, time and frame count are set.
 */
package com.cynotro.facear.filter;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.text.TextUtils;

import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.facear.gl.GlUtil;
import com.cynotro.facear.tracker.Accelerometer;
import com.cynotro.facear.tracker.FacePointUtil;
import com.cynotro.rokk.R;
import com.sensetime.stmobile.model.STMobile106;

import static android.opengl.GLES20.glUniformMatrix4fv;

public class FaceShapeFilter extends GLImageFilter {
    protected int canShapeLoc;
    protected int directionLoc;
    public int rotation;
    /**
     * One scale per face. It is allocated with five entries, as controlPoints holds room for five
     * faces.
     */
    private float[] faceScales;
    private float[] controlPoints; // 脸型调整时的控制点
    private int faceScalesLoc;
    private int controlPointsLoc;
    private int timeLoc;
    private int frameCountLoc;
    private int imageWidthLoc;
    private int imageHeightLoc;
    protected STMobile106[] faces;
    protected int direction;
    private int frameCounter = 0;
    // 用于配置控制点索引值，控制点索引值由","分割
    private String controlPointsConfig;
    /**
     * Indices parsed from controlPointsConfig. It stays null when the config is null or empty, and
     * that skips every shape uniform.
     */
    private int[] controlIndices;
    protected int faceCountLoc;


    public FaceShapeFilter() {
        this(GlUtil.readRawResource(R.raw.frag_no_filter));
    }

    public FaceShapeFilter(String fragSource) {
        this(fragSource, null);
    }

    public FaceShapeFilter(String fragSource, String controlPointsConfig) {
        super(GlUtil.readRawResource(R.raw.vert_face_shape), fragSource);
        if (controlPointsConfig != null) {
            this.controlPointsConfig = controlPointsConfig;
        }
        init();
    }

    private void initControlIndices() {
        if (!TextUtils.isEmpty(controlPointsConfig)) {
            // For example, "3,15,30" gives controlIndices {3, 15, 30} and 3 × 5 × 2 = 30
            // control-point floats. A piece that is not a plain integer, including one with
            // spaces, makes Integer.parseInt throw NumberFormatException.
            String[] indexString = controlPointsConfig.split(",");
            int len = indexString.length;
            controlIndices = new int[len];

            for (int i = 0; i < len; i++) {
                String s = indexString[i];
                controlIndices[i] = Integer.parseInt(s);
            }

            controlPoints = new float[len * 5 * 2];
            faceScales = new float[5];
        }
    }

    public void setFaces(STMobile106[] faces) {
        this.faces = faces;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    @Override
    protected void initLocations() {
        super.initLocations();

        initControlIndices();

        if (controlIndices != null) {
            directionLoc = GLES20.glGetUniformLocation(program, "direction");
            canShapeLoc = GLES20.glGetUniformLocation(program, "canShape");
            imageWidthLoc = GLES20.glGetUniformLocation(program, "imageWidth");
            imageHeightLoc = GLES20.glGetUniformLocation(program, "imageHeight");
            faceScalesLoc = GLES20.glGetUniformLocation(program, "faceScales");
            controlPointsLoc = GLES20.glGetUniformLocation(program, "controlPoints");
            faceCountLoc = GLES20.glGetUniformLocation(program, "faceCount");
        }

        timeLoc = GLES20.glGetUniformLocation(program, "ITime");
        frameCountLoc = GLES20.glGetUniformLocation(program, "frameCount");
    }

    @Override
    protected void bindUniforms() {
        Matrix.setIdentityM(mvpMatrix, 0);
        glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);
        // Direction is read from Accelerometer again on every draw, but it is sent only when the
        // shape uniforms are set.
        direction = Accelerometer.getDirection();

        setInt(timeLoc, (int)AppContextHolder.getElapsedTime());
        frameCounter += 1;
        setInt(frameCountLoc, frameCounter);

        if (controlIndices == null) {
            return;
        }

        if (faces == null) {
            return;
        }

        setInt(faceCountLoc, faces.length);
        setInt(directionLoc, direction);
        setInt(canShapeLoc, 1);
        setFloat(imageWidthLoc, (float) outputWidth);
        setFloat(imageHeightLoc, (float) outputHeight);
        for (int i = 0; i < faces.length; i++) {
            // 控制脸型调整过程中的缩放程度时，我们要考虑人脸的旋转角度，因此要进行一个cos的修正，防止过度缩放
            double yawR = Math.toRadians(faces[i].yaw);
            // Example: eye_dist 100 at yaw 60° gives 100 / 0.5 = 200, then 6 × 200 / 720 ≈ 1.67
            // for a 720-pixel output. As yaw nears 90° the divisor nears zero and the scale grows
            // sharply.
            float faceScale = (float) (faces[i].eye_dist / Math.abs(Math.cos(yawR)));
            faceScale = 6 * faceScale / (float) outputWidth;
            faceScales[i] = faceScale;

            PointF[] points = FacePointUtil.fromStPoints(faces[i].points_array);
            // Each face's points start at i × 2 × controlIndices.length; for example, face 1 with
            // three indices starts at 6.
            int controlPointsOffset = i * 2 * controlIndices.length;
            for (int j = 0; j < controlIndices.length; j++) {
                int index = controlIndices[j];
                // x is divided by the output width, and y is flipped to a bottom-up axis. A point
                // at (360, 320) in a 720 × 1280 output becomes (0.5, 0.75).
                controlPoints[controlPointsOffset + j * 2] = points[index].x / outputWidth;
                controlPoints[controlPointsOffset + j * 2 + 1] = 1.0f - points[index].y / outputHeight;
            }
        }

        setFloatArray(faceScalesLoc, faceScales);
        setFloatArray(controlPointsLoc, controlPoints);
    }
}
