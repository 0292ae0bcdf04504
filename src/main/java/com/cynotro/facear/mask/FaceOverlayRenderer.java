/*
 * Draws a textured quad sticker that follows a tracked face. updateFromTracker reads the head
 * angles, eye distance and landmarks, turns a chosen landmark into aspect-corrected OpenGL
 * coordinates, offsets it by alignment and phone orientation in computeAnchor, and rescales the
 * quad in updateVertices. scaleBase and scaleY change only when setScreenSize runs while
 * inputBitmap is set. At draw time setInputTextureUnit builds the vertex matrix from the stored
 * position and angles, and drawElements blends with premultiplied alpha. renderMode 1 bypasses the
 * pose and draws the unscaled quad turned 180 degrees.
 */
package com.cynotro.facear.mask;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.Matrix;

import com.cynotro.facear.gl.GlUtil;
import com.cynotro.facear.render.GlBaseFilter;
import com.cynotro.facear.tracker.Accelerometer;
import com.cynotro.facear.tracker.FacePointUtil;

import static android.opengl.GLES20.GL_ARRAY_BUFFER;
import static android.opengl.GLES20.GL_BLEND;
import static android.opengl.GLES20.GL_ELEMENT_ARRAY_BUFFER;
import static android.opengl.GLES20.GL_ONE;
import static android.opengl.GLES20.GL_ONE_MINUS_SRC_ALPHA;
import static android.opengl.GLES20.GL_STATIC_DRAW;
import static android.opengl.GLES20.GL_TRIANGLES;
import static android.opengl.GLES20.GL_UNSIGNED_SHORT;
import static android.opengl.GLES20.glBindBuffer;
import static android.opengl.GLES20.glBlendFunc;
import static android.opengl.GLES20.glBufferData;
import static android.opengl.GLES20.glDeleteBuffers;
import static android.opengl.GLES20.glDisable;
import static android.opengl.GLES20.glDrawElements;
import static android.opengl.GLES20.glEnable;
import static android.opengl.GLES20.glGenBuffers;
import static android.opengl.GLES20.glUniformMatrix4fv;

/**
 * 绘制贴图：人脸贴图，耳环、耳挂等
 */

public class FaceOverlayRenderer extends GlBaseFilter {
    final String TAG = FaceOverlayRenderer.class.getSimpleName();

    // STMobile track
    protected float pitch = 0.f;
    protected float yaw = 0.f;
    protected float roll = 0.f;

    // 贴图平移
    protected float positionX = 0.f;
    protected float positionY = 0.f;
    protected float positionZ = 0.f;

    // 由人脸决定缩放系数
    protected float scaleX = 1.0f;
    /**
     * scaleX comes from the face on each update, while scaleBase and scaleY come from the
     * bitmap-to-screen ratio; updateVertices multiplies them, so face size scales both axes alike.
     */
    protected float scaleY = 1.0f;
    // original scale
    protected float scaleBase = 1.f;

    /**
     * Landmark the sticker hangs from; values of 106 and above also get an extra shift from
     * FacePointUtil.shiftPoint.
     */
    public int pointIndex = 0;
    /**
     * Mode 1 draws the plain quad without scaling or pose.
     */
    public int renderMode;
    public int trackingState;

    /**
     * Reused by every computeAnchor call, so the returned point is overwritten by the next call.
     */
    private PointF anchorPoint = new PointF();

    /**
     * Scratch for view × model before the projection is applied.
     */
    private final float[] viewModelMatrix = new float[16];

    public FaceOverlayRenderer(Context context) {
        super(context);
    }

    private void setRotation(float x, float y, float z) {
        pitch = x;
        yaw = y;
        roll = z;
    }

    /**
     * 贴图上的锚点在屏幕上的实际位置，按对齐方式和手机方向偏移
     */
    public PointF computeAnchor(float anchorX, float anchorY, int align) {
        // w and h are twice the x and y scale factors that updateVertices applies, and each offset
        // below moves by half of one of them.
        float w = 2 * scaleBase * scaleX;
        float h = 2 * scaleY * scaleX;
        // Align 0 and unknown values use the anchor as is. In viewports 0 and 2 the axes swap:
        // alignments 1 and 2 shift x by h/2 and alignments 3 and 4 shift y by w/2, with opposite
        // signs in 0 and 2; other viewports shift y for 1 and 2 and x for 3 and 4. Example: h = 1,
        // align 1, viewport 1, anchor (0, 0) gives (0, 0.5).
        switch (align) {
            case 0:
                positionX = anchorX;
                positionY = anchorY;
                break;
            case 1:
                if (viewportId == 0) {
                    positionX = anchorX + h / 2;
                    positionY = anchorY;
                } else if (viewportId == 2) {
                    positionX = anchorX - h / 2;
                    positionY = anchorY;
                } else {
                    positionX = anchorX;
                    positionY = anchorY + h / 2;
                }
                break;
            case 2:
                if (viewportId == 0) {
                    positionX = anchorX - h / 2;
                    positionY = anchorY;
                } else if (viewportId == 2) {
                    positionX = anchorX + h / 2;
                    positionY = anchorY;
                } else {
                    positionX = anchorX;
                    positionY = anchorY - h / 2;
                }
                break;
            case 3:
                if (viewportId == 0) {
                    positionX = anchorX;
                    positionY = anchorY - w / 2;
                } else if (viewportId == 2) {
                    positionX = anchorX;
                    positionY = anchorY + w / 2;
                } else {
                    positionX = anchorX + w / 2;
                    positionY = anchorY;
                }
                break;
            case 4:
                if (viewportId == 0) {
                    positionX = anchorX;
                    positionY = anchorY + w / 2;
                } else if (viewportId == 2) {
                    positionX = anchorX;
                    positionY = anchorY - w / 2;
                } else {
                    positionX = anchorX - w / 2;
                    positionY = anchorY;
                }
                break;
            // The corners: 5 and 6 combine case 1's offset with case 3's and case 4's, 7 and 8
            // combine case 2's with them.
            case 5:
                if (viewportId == 0) {
                    positionX = anchorX + h / 2;
                    positionY = anchorY - w / 2;
                } else if (viewportId == 2) {
                    positionX = anchorX - h / 2;
                    positionY = anchorY + w / 2;
                } else {
                    positionX = anchorX + w / 2;
                    positionY = anchorY + h / 2;
                }
                break;
            case 6:
                if (viewportId == 0) {
                    positionX = anchorX + h / 2;
                    positionY = anchorY + w / 2;
                } else if (viewportId == 2) {
                    positionX = anchorX - h / 2;
                    positionY = anchorY - w / 2;
                } else {
                    positionX = anchorX - w / 2;
                    positionY = anchorY + h / 2;
                }
                break;
            case 7:
                if (viewportId == 0) {
                    positionX = anchorX - h / 2;
                    positionY = anchorY - w / 2;
                } else if (viewportId == 2) {
                    positionX = anchorX + h / 2;
                    positionY = anchorY + w / 2;
                } else {
                    positionX = anchorX + w / 2;
                    positionY = anchorY - h / 2;
                }
                break;
            case 8:
                if (viewportId == 0) {
                    positionX = anchorX - h / 2;
                    positionY = anchorY + w / 2;
                } else if (viewportId == 2) {
                    positionX = anchorX + h / 2;
                    positionY = anchorY - w / 2;
                } else {
                    positionX = anchorX - w / 2;
                    positionY = anchorY - h / 2;
                }
                break;

            default:
                positionX = anchorX;
                positionY = anchorY;
                break;
        }
        // The position fields are also written as a side effect, so the aligned point is in place
        // even before setPosition runs.
        anchorPoint.x = positionX;
        anchorPoint.y = positionY;
        return anchorPoint;
    }

    // 贴图平移
    public void setPosition(float x, float y, float z) {
        positionX = x;
        positionY = y;
        positionZ = z;
    }

    /**
     * bitmapWidth sizes the sticker against the face; unit is the alignment code handed to
     * computeAnchor.
     */
    public void updateFromTracker(float bitmapWidth, int unit) {
        // Mode 1 with a nonzero trackingState skips all face math and only resizes the quad; with
        // trackingState 0 the tracking path still runs, but in mode 1 the scales and position are
        // then ignored.
        if (renderMode == 1
                && trackingState != 0) {
            updateVertices();
            return;
        }

        // 手机方向
        viewportId = Accelerometer.getDirection();

        // 头部姿态角
        pitch = faceModel.pitch;
        yaw = faceModel.yaw;
        roll = faceModel.roll;
        setRotation(pitch, yaw, roll);

        // 缩放比例
        double yawRad = Math.toRadians(yaw);
        // Dividing by |cos(yaw)| makes up for the eye distance shrinking when the head turns.
        // Example: eye_dist 100, yaw 60°, bitmapWidth 256 gives 100 / 0.5 × 1.05 × 256 / 256 =
        // 210.
        scaleX = (float) (faceModel.eye_dist / Math.abs(Math.cos(yawRad))) * (1.05f * bitmapWidth) / 256;//脸横向缩放比例

        // 锚点
        int mappedIndex = FacePointUtil.mapIndex(pointIndex);
        PointF[] points = FacePointUtil.fromStPoints(faceModel.points_array);
        float anchorX = points[mappedIndex].x;
        float anchorY = points[mappedIndex].y;
        if (pointIndex >= 106) {
            // The shift is in units of eye_dist / 120, so it scales with face size.
            float unitDist = faceModel.eye_dist / 120;
            PointF shiftPoint = FacePointUtil.shiftPoint(points, mappedIndex, viewportId, unitDist,
                    faceModel.pitch);
            anchorX = shiftPoint.x;
            anchorY = shiftPoint.y;
        }

        // 换算为OpenGL坐标系
        anchorX = anchorX * 2.0f / outputWidth - 1.0f;
        anchorY = 1 - anchorY * 2.0f / outputHeight;
        anchorX = anchorX * outputWidth / outputHeight;
        PointF anchor = computeAnchor(anchorX, anchorY, unit);
        setPosition(anchor.x, anchor.y, 0f);

        // Rebuilds the quad and all GL buffers with the new scale.
        updateVertices();
    }

    @Override
    protected void initBuffers() {
        // One (u, v) pair per corner in vertex order: u runs 1, 0, 1, 0 and v runs 0, 0, 1, 1.
        textureCoords[0] = 1;
        textureCoords[1] = 0;
        textureCoords[2] = 0;
        textureCoords[3] = 0;
        textureCoords[4] = 1;
        textureCoords[5] = 1;
        textureCoords[6] = 0;
        textureCoords[7] = 1;
        indexBuffer = GlUtil.toShortBuffer(indices);
        textureCoordBuffer = GlUtil.toFloatBuffer(textureCoords);

        // Generate VBOs
        int[] buffers = new int[3];
        // The old buffers are deleted before new ones are made because updateVertices calls this
        // on every update; GL ignores zero ids.
        glDeleteBuffers(3, new int[]{vertexBufferId, indexBufferId, textureBufferId}, 0);
        glGenBuffers(buffers.length, buffers, 0);
        vertexBufferId = buffers[0];
        indexBufferId = buffers[1];
        textureBufferId = buffers[2];

        glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
        // Byte sizes are two per short index and four per float texture coordinate.
        glBufferData(GL_ELEMENT_ARRAY_BUFFER, indexBuffer.capacity() * 2, indexBuffer, GL_STATIC_DRAW);

        // Vertex data goes up through the inherited createVertexCoordBuffer after the new
        // vertexBufferId is set.
        createVertexCoordBuffer();

        glBindBuffer(GL_ARRAY_BUFFER, textureBufferId);
        glBufferData(GL_ARRAY_BUFFER, textureCoordBuffer.capacity() * 4, textureCoordBuffer, GL_STATIC_DRAW);

        unbindBuffers();
    }

    public void setScreenSize(int width, int height) {
        this.outputWidth = width;
        this.outputHeight = height;

        // Without a bitmap the scales keep their old values. Both are the bitmap's sides over the
        // screen width; for example, a 360×180 bitmap on 720×1280 gives scaleBase 0.5 and scaleY =
        // 180 × 1.778 / 1280 = 0.25.
        if (inputBitmap != null) {
            int w = inputBitmap.getWidth();
            int h = inputBitmap.getHeight();
            float r = this.outputHeight * 1.f / this.outputWidth;
            scaleBase = w * 1.f / this.outputWidth;
            scaleY = h * r / this.outputHeight;
        }
    }

    @Override
    protected void setInputTextureUnit() {
        super.setInputTextureUnit();

        // Mode 1 ignores position and pose and applies only a 180° turn about z.
        if (renderMode == 1) {
            Matrix.setIdentityM(identityMatrix, 0);
            Matrix.rotateM(identityMatrix, 0, 180, 0, 0, 1);
            glUniformMatrix4fv(vertexMatrixLocation, 1, false, identityMatrix, 0);
        } else {
            // Applied to the vertices in this order: yaw, then pitch × 1.8, then roll + 180°, then
            // the translation. Projection × view × model is written into identityMatrix, which
            // holds the output here.
            Matrix.setIdentityM(modelMatrix, 0);
            Matrix.translateM(modelMatrix, 0, positionX, positionY, positionZ);
            Matrix.rotateM(modelMatrix, 0, 180 + roll, 0, 0, 1);
            Matrix.rotateM(modelMatrix, 0, pitch * 1.8f, 1, 0, 0);
            Matrix.rotateM(modelMatrix, 0, yaw, 0, 1, 0);
            Matrix.multiplyMM(viewModelMatrix, 0, viewMatrix, 0, modelMatrix, 0);
            Matrix.multiplyMM(identityMatrix, 0, projectionMatrix, 0, viewModelMatrix, 0);

            glUniformMatrix4fv(vertexMatrixLocation, 1, false, identityMatrix, 0);
        }
    }

    @Override
    protected void drawElements() {
        glEnable(GL_BLEND);
        glBlendFunc(GL_ONE, GL_ONE_MINUS_SRC_ALPHA);// 预乘
        glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
        glDrawElements(GL_TRIANGLES, indices.length, GL_UNSIGNED_SHORT, 0);
        // Blending is switched off again so that later draws are not blended.
        glDisable(GL_BLEND);
    }

    public void refresh() {
        updateVertices();
    }

    public void updateVertices() {
        float xRadio = scaleBase * scaleX;
        float yRadio = scaleY * scaleX;

        // Mode 1 keeps the default quad size.
        if (renderMode == 1) {
            xRadio = 1;
            yRadio = 1;
        }

        // 四个顶点，只缩放x、y分量
        for (int i = 0; i < 4; i++) {
            // These locals shadow the position fields and are array offsets with a stride of 3,
            // not translations; z is left untouched.
            int positionX = i * 3 + 0;
            int positionY = i * 3 + 1;
            int positionZ = i * 3 + 2;

            float paramX = defaultVertexCoords[positionX] * xRadio;
            float paramY = defaultVertexCoords[positionY] * yRadio;

            vertexCoords[positionX] = paramX;
            vertexCoords[positionY] = paramY;
        }

        // Each update regenerates and reuploads all three GL buffers.
        initBuffers();
    }
}
