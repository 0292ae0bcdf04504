/*
 * Feeds face-reshaping data to a shader for up to five tracked faces. init stores the saved shape
 * level in the inherited rotation field, which bindUniforms sends as faceShapeLevel. Each
 * bindUniforms call turns the current faces into output-relative eye and face centres, an eye
 * radius and a scale. Positions are divided by outputWidth and outputHeight, so setOutputSize must
 * have run first.
 */
package com.cynotro.facear.filter;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.cynotro.facear.gl.GlUtil;
import com.cynotro.facear.tracker.Accelerometer;
import com.cynotro.facear.tracker.FacePointUtil;
import com.cynotro.rokk.R;
import com.cynotro.rokk.tool.cache.preference.RendererPreference;

public class BeautyFaceShapeFilter extends FaceShapeFilter {
    /**
     * Sizes every per-face array; more than five faces would index past their ends in
     * bindUniforms.
     */
    private static final int MAX_FACES = 5;

    public enum FaceShapeLevel {
        FACE_LEVEL0,
        FACE_LEVEL1,
        FACE_LEVEL2,
        FACE_LEVEL3,
        FACE_LEVEL4,
        FACE_LEVEL5
    }

    private int faceScaleHandle;

    private int faceShapeLevelHandle;

    private int faceCountHandle;

    private int eyeRadiusHandle;

    private int eyeAspectRatioHandle;

    private int leftEyeCenterHandle;

    private int rightEyeCenterHandle;

    private int faceCenterHandle;

    private float[] eyeRadii = new float[MAX_FACES];

    private float[] leftEyeCenters = new float[MAX_FACES * 2];

    private float[] rightEyeCenters = new float[MAX_FACES * 2];

    private float[] faceCenters = new float[MAX_FACES * 2];

    public BeautyFaceShapeFilter() {
        super(GlUtil.readRawResource(R.raw.frag_face_shape_beauty));
    }

    private void initControlIndices() {
        rotation = RendererPreference.getDefaultBeautyShape();
    }

    @Override
    public void init() {
        super.init();
        initControlIndices();
    }

    @Override
    protected void initLocations() {
        // Sets every base handle itself rather than calling super, so it sets initialized itself,
        // the flag the base draw checks before drawing.
        positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        inputTextureHandle = GLES20.glGetUniformLocation(program, "inputImageTexture");
        texCoordHandle = GLES20.glGetAttribLocation(program, "aTextureCoord");
        mvpMatrixHandle = GLES20.glGetUniformLocation(program, "vMatrix");
        canShapeLoc = GLES20.glGetUniformLocation(program, "canShape");
        directionLoc = GLES20.glGetUniformLocation(program, "direction");
        faceScaleHandle = GLES20.glGetUniformLocation(program, "faceScale");


        faceShapeLevelHandle = GLES20.glGetUniformLocation(program, "faceShapeLevel");
        eyeRadiusHandle = GLES20.glGetUniformLocation(program, "eyeRadius");

        leftEyeCenterHandle = GLES20.glGetUniformLocation(program, "leftEyeCenterPosition");
        rightEyeCenterHandle = GLES20.glGetUniformLocation(program, "rightEyeCenterPosition");

        eyeAspectRatioHandle = GLES20.glGetUniformLocation(program, "eyeAspectRatio");

        faceCenterHandle = GLES20.glGetUniformLocation(program, "faceCenterPosition");
        faceCountHandle = GLES20.glGetUniformLocation(program, "faceCount");

        setFloat(eyeAspectRatioHandle, 0.0f);

        initialized = true;
    }

    @Override
    protected void bindUniforms() {
        direction = Accelerometer.getDirection();
        Matrix.setIdentityM(mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);
        setInt(canShapeLoc, 0);
        // canShape stays 0, and no face data is sent, when there are no faces or the level in rotation is 0.
        if (faces != null && faces.length > 0 && rotation > 0) {
            GLES20.glUniform1i(directionLoc, direction);
            setInt(directionLoc, direction);
            setInt(canShapeLoc, 1);
            setInt(faceShapeLevelHandle, rotation);
            setInt(faceCountHandle, faces.length);
            for (int i = 0; i < faces.length; i++) {
                double yaw = Math.toRadians(faces[i].yaw);
                // Eye distance stretched by 1/|cos yaw| and scaled to the width: eye_dist 100, yaw
                // 0, outputWidth 720 gives 100 * 6 / 720 ≈ 0.83, and yaw 60° doubles it to ≈ 1.67.
                // The uniform is rewritten per face, so the shader sees the last face's value.
                float faceScale =  (float) (faces[i].eye_dist / Math.abs(Math.cos(yaw))) * 6 / outputWidth;
                setFloat(faceScaleHandle, faceScale);
                setFloat(eyeAspectRatioHandle, 2.0f);
                PointF[] points = FacePointUtil.fromStPoints(faces[i].points_array);
                // Landmarks 74, 77 and 46 fill the left-eye, right-eye and face-centre slots as
                // (x, y) pairs divided by the output size.
                leftEyeCenters[i * 2 + 0] = points[74].x / outputWidth;
                leftEyeCenters[i * 2 + 1] = points[74].y / outputHeight;

                rightEyeCenters[i * 2 + 0] = points[77].x / outputWidth;
                rightEyeCenters[i * 2 + 1] = points[77].y / outputHeight;

                faceCenters[i * 2 + 0] = points[46].x / outputWidth;
                faceCenters[i * 2 + 1] = points[46].y / outputHeight;

                // Radius from the horizontal gap between the two eye landmarks: 200 px on a 720 px
                // output gives 0.278, times 0.35 ≈ 0.097.
                float eyeRadius = Math.abs(points[77].x - points[74].x) / outputWidth;
                eyeRadii[i] = eyeRadius * 0.35f;
            }

            // Only the first face's radius reaches the shader; the centre arrays are sent whole,
            // so slots past faceCount keep values from earlier frames.
            setFloat(eyeRadiusHandle, eyeRadii[0]);
            setFloatArray(leftEyeCenterHandle, leftEyeCenters);
            setFloatArray(rightEyeCenterHandle, rightEyeCenters);
            setFloatArray(faceCenterHandle, faceCenters);
        }
    }
}
