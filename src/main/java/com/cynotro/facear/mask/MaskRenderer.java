/*
 * Draws a face-shaped mask. On every frame, setFrameData hands the frame to the base class and
 * rebuilds an 85-vertex mesh from the tracked landmarks plus 11 points produced by
 * FacePointUtil.shiftContour, written directly in clip space. initBuffers supplies a fixed
 * triangle list over those 85 vertices and the FACE_LANDMARKS texture coordinates, so the order in
 * which updateVertexBuffer writes points is part of the mesh layout. setInputTextureUnit loads an
 * identity matrix because the vertices need no further transform.
 */
package com.cynotro.facear.mask;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.Matrix;

import com.cynotro.facear.filter.FilterGeometry;
import com.cynotro.facear.gl.GlUtil;
import com.cynotro.facear.render.GlBaseFilter;
import com.cynotro.facear.tracker.Accelerometer;
import com.cynotro.facear.tracker.FacePointUtil;
import com.cynotro.rokk.R;
import com.sensetime.stmobile.model.STMobile106;

import java.nio.FloatBuffer;

import static android.opengl.GLES20.GL_ARRAY_BUFFER;
import static android.opengl.GLES20.GL_STATIC_DRAW;
import static android.opengl.GLES20.glBindBuffer;
import static android.opengl.GLES20.glBufferData;
import static android.opengl.GLES20.glUniformMatrix4fv;

/**
 * 绘制不规则蒙板
 */

public class MaskRenderer extends GlBaseFilter {

    /**
     * Filled by shiftContour on each frame; the entries start as null, and the last loop of
     * updateVertexBuffer reads all 11.
     */
    private PointF[] landmarkPoints = new PointF[11];
    // 85个顶点，每个顶点xyz
    private FloatBuffer vertexBuffer2 = GlUtil.allocateFloatBuffer(255);

    public MaskRenderer(Context context) {
        super(context, R.raw.mask_vertex_shader, R.raw.frag_mask_shader);
    }

    @Override
    public void setFrameData(int textureId, int width, int height, STMobile106 faceModel, boolean mirror, float pitch, float yaw) {
        super.setFrameData(textureId, width, height, faceModel, mirror, pitch, yaw);
        this.outputWidth = width;
        this.outputHeight = height;
        // The mesh is rebuilt and reuploaded on every frame, using this frame's size for the
        // clip-space conversion.
        updateVertexBuffer();
    }

    @Override
    protected void getAttribLocations() {
        super.getAttribLocations();
    }

    @Override
    protected void initBuffers() {
        // Each triple is a triangle whose numbers are positions in the vertex order written by
        // updateVertexBuffer, from 0 to 84, not raw landmark numbers; adding or dropping a kept
        // point there shifts every later number.
        indices = new short[]{
                23, 24, 29,
                23, 40, 29,
                23, 22, 40,
                22, 21, 40,
                40, 50, 21,
                50, 39, 21,
                20, 21, 39,
                20, 38, 39,
                19, 20, 38,
                19, 0, 38,

                0, 1, 38,
                1, 2, 38,
                2, 43, 38,
                2, 51, 43,
                2, 42, 51,
                2, 54, 42,
                42, 54, 31,
                42, 31, 30,
                42, 41, 30,
                41, 30, 29,
                40, 41, 29,
                38, 39, 43,
                43, 51, 39,
                51, 50, 39,
                51, 42, 50,
                50, 40, 42,
                42, 41, 40,

                31, 32, 54,
                54, 33, 32,
                33, 34, 32,
                34, 35, 32,
                2, 3, 54,
                3, 33, 54,

                3, 4, 33,
                4, 56, 33,
                56, 57, 33,
                57, 58, 33,
                33, 34, 58,
                34, 35, 58,
                58, 59, 35,

                56, 57, 68,
                57, 58, 68,
                58, 59, 68,
                68, 69, 59,
                56, 68, 73,
                68, 73, 69,
                69, 72, 73,
                56, 67, 73,
                67, 66, 73,
                73, 72, 66,
                66, 65, 72,
                4, 5, 56,
                5, 6, 56,
                6, 67, 56,
                6, 7, 67,
                7, 66, 67,
                7, 65, 66,
                7, 8, 65,
                8, 9, 65,

                0, 19, 74,
                19, 20, 74,
                74, 75, 20,
                75, 76, 20,
                20, 21, 76,
                21, 22, 76,
                76, 77, 22,
                77, 78, 22,
                22, 23, 78,
                78, 79, 23,

                23, 24, 79,
                24, 45, 29,
                24, 25, 45,
                25, 26, 45,
                45, 52, 26,
                52, 46, 26,
                26, 27, 46,
                46, 47, 27,
                27, 28, 47,
                28, 18, 47,
                18, 17, 47,
                17, 16, 47,
                47, 48, 16,
                48, 53, 16,
                53, 49, 16,
                49, 55, 16,
                49, 55, 31,
                30, 31, 49,
                49, 44, 30,
                29, 30, 44,
                45, 44, 29,

                46, 47, 48,
                46, 48, 52,
                48, 53, 52,
                53, 49, 52,
                45, 52, 49,
                44, 45, 49,
                55, 31, 32,

                55, 37, 32,
                37, 36, 32,
                36, 35, 32,
                16, 15, 55,
                15, 55, 37,
                15, 14, 37,
                14, 62, 37,
                62, 61, 37,
                61, 60, 37,
                37, 36, 60,
                36, 35, 60,
                60, 59, 35,
                62, 61, 70,
                61, 60, 70,
                60, 59, 70,
                70, 69, 59,
                62, 70, 71,
                70, 71, 69,
                71, 72, 69,
                62, 63, 71,
                63, 64, 71,
                71, 72, 64,
                64, 65, 72,

                14, 13, 62,
                13, 12, 62,
                62, 63, 12,
                12, 11, 63,
                63, 64, 11,
                64, 65, 11,
                11, 10, 65,
                10, 9, 65,

                79, 80, 24,
                80, 81, 24,
                24, 25, 81,
                25, 26, 81,
                81, 82, 26,
                82, 83, 26,
                26, 27, 83,
                27, 28, 83,
                83, 84, 28,
                28, 18, 84,

        };
        // Texture coordinates pair with vertices by position, so they follow the same point order.
        textureCoords = FilterGeometry.FACE_LANDMARKS;
        super.initBuffers();
    }

    @Override
    protected void setInputTextureUnit() {
        super.setInputTextureUnit();
        Matrix.setIdentityM(identityMatrix, 0);
        // The vertices are already in clip space, so no transform is needed.
        glUniformMatrix4fv(vertexMatrixLocation, 1, false, identityMatrix, 0);
    }

    public void updateVertexBuffer() {
        // 手机方向
        viewportId = Accelerometer.getDirection();
        float unitDist = faceModel.eye_dist / 120;
        PointF[] pixelPoints = FacePointUtil.fromStPoints(faceModel.points_array);
        // Writes the 11 shifted contour points into landmarkPoints, given eye_dist / 120 as the
        // unit and the phone direction.
        FacePointUtil.shiftContour(landmarkPoints, pixelPoints, unitDist, viewportId);

        // Keeps 19 of contour points 0 to 32, which become vertices 0 to 18.
        for (int i = 0; i < 33; i++) {
            if (!(i == 0 || i == 1 || i == 3 || i == 5 || i == 7 || i == 9 || i == 11 || i == 13 || i == 15 || i == 16 || i == 17 || i == 19 || i == 21 || i == 23 || i == 25 || i == 27 || i == 29 || i == 31 || i == 32)) {
                continue;
            }
            float vX = pixelPoints[i].x;
            float vY = pixelPoints[i].y;

            // Pixels go to clip space without aspect correction. Example on 720×1280: (180, 960)
            // gives (−0.5, −0.5).
            vX = vX * 2.0f / outputWidth - 1.0f;
            vY = 1 - vY * 2.0f / outputHeight;

            vertexBuffer2.put(vX);
            vertexBuffer2.put(vY);
            vertexBuffer2.put(0);
        }

        // Writes 31 vertices, 19 to 49: point 33 first, then points 64 to 71 in place of 34 to 41,
        // then points 42 to 63. So vertex 20 is point 64 and vertex 28 is point 42.
        for (int i = 33; i < 64; i++) {
            float vX = 0;
            float vY = 0;

            if (i == 34) {
                vX = pixelPoints[64].x;
                vY = pixelPoints[64].y;
            } else if (i == 35) {
                vX = pixelPoints[65].x;
                vY = pixelPoints[65].y;
            } else if (i == 36) {
                vX = pixelPoints[66].x;
                vY = pixelPoints[66].y;
            } else if (i == 37) {
                vX = pixelPoints[67].x;
                vY = pixelPoints[67].y;
            } else if (i == 38) {
                vX = pixelPoints[68].x;
                vY = pixelPoints[68].y;
            } else if (i == 39) {
                vX = pixelPoints[69].x;
                vY = pixelPoints[69].y;
            } else if (i == 40) {
                vX = pixelPoints[70].x;
                vY = pixelPoints[70].y;
            } else if (i == 41) {
                vX = pixelPoints[71].x;
                vY = pixelPoints[71].y;
            } else {
                vX = pixelPoints[i].x;
                vY = pixelPoints[i].y;
            }

            vX = vX * 2.0f / outputWidth - 1.0f;
            vY = 1 - vY * 2.0f / outputHeight;

            vertexBuffer2.put(vX);
            vertexBuffer2.put(vY);
            vertexBuffer2.put(0);
        }

        // Keeps 24 of points 72 to 105 as vertices 50 to 73.
        for (int i = 72; i < 106; i++) {
            if (!(i == 72 || i == 73 || i == 75 || i == 76 || i == 82 || i == 83 ||
                    i == 84 || i == 85 || i == 86 || i == 87 || i == 88 || i == 89 ||
                    i == 90 || i == 91 || i == 92 || i == 93 || i == 94 || i == 95 ||
                    i == 97 || i == 98 || i == 99 ||
                    i == 101 || i == 102 || i == 103)) {
                continue;
            }
            float vX = pixelPoints[i].x;
            float vY = pixelPoints[i].y;

            vX = vX * 2.0f / outputWidth - 1.0f;
            vY = 1 - vY * 2.0f / outputHeight;

            vertexBuffer2.put(vX);
            vertexBuffer2.put(vY);
            vertexBuffer2.put(0);
        }

        // The 11 shifted contour points end the list as vertices 74 to 84, filling all 255 floats.
        for (int i = 0; i < 11; i++) {
            float vX = landmarkPoints[i].x;
            float vY = landmarkPoints[i].y;

            vX = vX * 2.0f / outputWidth - 1.0f;
            vY = 1 - vY * 2.0f / outputHeight;

            vertexBuffer2.put(vX);
            vertexBuffer2.put(vY);
            vertexBuffer2.put(0);
        }

        // The rewind matters twice: glBufferData reads from the current position, and the next
        // frame's puts must start at 0 rather than run past the 255-float capacity.
        vertexBuffer2.position(0);
        glBindBuffer(GL_ARRAY_BUFFER, vertexBufferId);
        // Uploads the full capacity, 85 vertices × 3 floats × 4 bytes.
        glBufferData(GL_ARRAY_BUFFER, vertexBuffer2.capacity() * 4, vertexBuffer2, GL_STATIC_DRAW);
    }
}
