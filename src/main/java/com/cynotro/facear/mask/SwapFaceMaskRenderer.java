/*
 * Draws a face-swap patch by reading 13 landmarks from two tracked faces. The landmarks of the
 * inherited faceModel become texture coordinates into the input frame, and the same landmarks of
 * faceData become vertex positions, so pixels around the first face are stretched onto the second
 * face's shape. A fixed set of 13 coordinates into a mask image on texture unit 3 goes along as a
 * second attribute. Run init on the GL thread first, then call setSize and setFaceData before
 * updateFace, which rebuilds and re-uploads every buffer. drawFrame then draws 11 alpha-blended
 * triangles.
 */
package com.cynotro.facear.mask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import com.cynotro.facear.render.GlBaseFilter;
import com.cynotro.facear.tracker.Accelerometer;
import com.cynotro.facear.tracker.FacePointUtil;
import com.cynotro.facear.gl.GlUtil;
import com.cynotro.rokk.R;
import com.sensetime.stmobile.model.STMobile106;

import java.nio.FloatBuffer;

public class SwapFaceMaskRenderer extends GlBaseFilter{
    private STMobile106 faceData;
    public int drawCount = 0;

    /**
     * Fixed mask texture coordinates, 13 (u, v) pairs with one per mesh vertex, filled by
     * initBuffers.
     */
    private float[] textureCoords2;

    public int faceCount;

    private FloatBuffer textureCoordBuffer2;
    private int textureCoord2Location;
    /**
     * Id of the mask image texture, bound to unit 3 (GL_TEXTURE3) on every draw.
     */
    private int maskTextureId;
    /**
     * GL buffer for textureCoords2; stays -1 until initBuffers generates the buffers.
     */
    private int textureCoordBufferId = -1;
    private int maskTextureLocation;

    public SwapFaceMaskRenderer(Context context) {
        super(context, R.raw.vert_face, R.raw.frag_maskface_shader);
    }

    @Override
    protected void init() {
        // Sized for a 13-vertex mesh: 3 floats (x, y, z) per vertex and 2 per texture coordinate.
        // z stays 0 because updateVertices writes only x and y.
        this.vertexCoords = new float[39];
        this.textureCoords = new float[26];
        this.textureCoords2 = new float[26];

        // The program must exist before getAttribLocations looks up names in it.
        this.programId = this.createProgram(this.context);

        this.initBuffers();
        this.getAttribLocations();
        this.createTexture();
    }

    @Override
    public void bindTexture(int textureId) {
        // The base class binds the frame texture first, then the mask goes on unit 3, which is the
        // unit setInputTextureUnit gives the inputImageTexture2 sampler.
        super.bindTexture(textureId);

        GLES20.glActiveTexture(33987);
        GLES20.glBindTexture(3553, this.maskTextureId);
    }

    public void setFaceData(STMobile106 faceData) {
        this.faceData = faceData;
    }

    @Override
    protected void getAttribLocations() {
        super.getAttribLocations();

        this.positionLocation = GLES20.glGetAttribLocation(this.programId, "aPosition");
        this.texCoordLocation = GLES20.glGetAttribLocation(this.programId, "aTextureCoord");
        this.textureCoord2Location = GLES20.glGetAttribLocation(this.programId, "aTextureCoord2");
        this.vertexMatrixLocation = GLES20.glGetUniformLocation(this.programId, "vMatrix");
        this.maskTextureLocation = GLES20.glGetUniformLocation(this.programId, "inputImageTexture2");
    }

    public void drawFrame(int textureId) {
        GlUtil.checkGlError("draw start");

        // Stored so the base binding and uploadBitmap use the current frame texture.
        this.textureIds[0] = textureId;
        this.useProgram();
        this.enableAttributes();

        // Uniforms can only be set after useProgram, so this step must come after it.
        this.setInputTextureUnit();
        this.bindTexture(textureId);

        this.drawElements();
        this.disableAttributes();
        this.unbindBuffers();

        this.unbindTexture();
        this.unuseProgram();
    }

    // 更新Texture数据
    @Override
    protected void uploadBitmap(Bitmap bitmap) {
        // Unit 0 (GL_TEXTURE0) holds the frame. Passing the same Bitmap again causes no re-upload,
        // because its hashCode matches lastBitmapHash. A null or recycled bitmap leaves the
        // texture unchanged.
        GLES20.glActiveTexture(33984);
        GLES20.glBindTexture(3553, this.textureIds[0]);

        if (bitmap != null && !bitmap.isRecycled() && this.lastBitmapHash != bitmap.hashCode()) {
            GLUtils.texImage2D(3553, 0, bitmap, 0);
        }

        if (bitmap != null) {
            this.lastBitmapHash = bitmap.hashCode();
        }
        // Leaves unit 3 active with the mask bound, which is the state bindTexture also ends in.
        GLES20.glActiveTexture(33987);
        GLES20.glBindTexture(3553, this.maskTextureId);
    }

    @Override
    protected void initBuffers() {
        if (this.indexBuffer == null) {
            // 11 triangles, so 33 indices, over vertices 0-12. Vertices 1-4 fan around 9 and 11,
            // vertices 8-4 fan around 10 and 12, and vertex 4 is shared by both halves.
            this.indices = new short[]{
                    0, 1, 9,
                    1, 9, 11,
                    1, 2, 11,
                    2, 3, 11,
                    3, 4, 11,
                    11, 12, 4,
                    8, 7, 10,
                    7, 10, 12,
                    7, 6, 12,
                    6, 5, 12,
                    5, 4, 12,
            };
            this.indexBuffer = GlUtil.createShortBuffer(this.indices);
        }

        if (this.textureCoordBuffer == null) {
            this.textureCoordBuffer = GlUtil.createFloatBuffer(this.textureCoords);
        } else {
            this.indexBuffer.position(0);
            this.textureCoordBuffer.put(this.textureCoords);
            this.textureCoordBuffer.position(0);
        }

        if (this.textureCoordBuffer2 == null) {
            // Pair i is the mask coordinate for vertex i. Pairs 0 and 8 mirror each other around x
            // ≈ 0.504 (0.08 + 0.928 = 1.008), as do the inner pairs.
            this.textureCoords2 = new float[]{
                    0.08f, 0.265f,
                    0.112f, 0.55f,
                    0.1552f, 0.7115f,
                    0.304f, 0.87f,
                    0.504f, 0.9429f,
                    0.704f, 0.87f,
                    0.8528f, 0.7115f,
                    0.896f, 0.55f,
                    0.928f, 0.265f,
                    0.1744f, 0.18f,
                    0.8336f, 0.18f,
                    0.2832f, 0.1627f,
                    0.7248f, 0.1627f
            };
        }

        if (this.textureCoordBuffer2 == null) {
            this.textureCoordBuffer2 = GlUtil.createFloatBuffer(this.textureCoords2);
        } else {
            this.textureCoordBuffer2.position(0);
            this.textureCoordBuffer2.put(this.textureCoords2);
            this.textureCoordBuffer2.position(0);
        }

        // The first call generates four buffers. Later calls reuse the ids and only upload new
        // data.
        if (this.vertexBufferId == -1) {
            int[] idArray = new int[4];
            GLES20.glGenBuffers(4, idArray, 0);

            this.vertexBufferId = idArray[0];
            this.indexBufferId = idArray[1];
            this.textureBufferId = idArray[2];
            this.textureCoordBufferId = idArray[3];
        }

        GLES20.glBindBuffer(34963, this.indexBufferId);
        // The byte size is capacity × 2 because indices are 16-bit shorts. GL_STATIC_DRAW is used
        // even though updateFace re-uploads on every update.
        GLES20.glBufferData(34963, this.indexBuffer.capacity() * 2, this.indexBuffer, 35044);

        this.createVertexCoordBuffer();

        GLES20.glBindBuffer(34962, this.textureBufferId);
        GLES20.glBufferData(34962, this.textureCoordBuffer.capacity() * 4, this.textureCoordBuffer, 35044);

        GLES20.glBindBuffer(34962, this.textureCoordBufferId);
        GLES20.glBufferData(34962, this.textureCoordBuffer2.capacity() * 4, this.textureCoordBuffer2, 35044);
        // Unbinding stops later calls from reading or overwriting these buffers by accident.
        this.unbindBuffers();
    }

    /**
     * Call this with a non-zero size before updateFace, because updateVertices divides by both
     * values; a zero makes the coordinates Infinity or NaN.
     */
    public void setSize(int w, int h) {
        this.outputWidth = w;
        this.outputHeight = h;
    }

    @Override
    protected void createVertexCoordBuffer() {
        if (vertexBuffer == null) {
            vertexBuffer = GlUtil.createFloatBuffer(vertexCoords);
        } else {
            vertexBuffer.position(0);
            vertexBuffer.put(vertexCoords);
            vertexBuffer.position(0);
        }

        GLES20.glBindBuffer(34962, vertexBufferId);
        // The byte size is capacity × 4 because each float takes 4 bytes.
        GLES20.glBufferData(34962, vertexBuffer.capacity() * 4, vertexBuffer, 35044);
    }

    @Override
    protected void setInputTextureUnit() {
        super.setInputTextureUnit();

        // vMatrix is reset to identity on every draw, so the only placement is the NDC mapping
        // done in updateVertices.
        Matrix.setIdentityM(this.identityMatrix, 0);
        GLES20.glUniformMatrix4fv(this.vertexMatrixLocation, 1, false, this.identityMatrix, 0);
        // 3 matches GL_TEXTURE3, where bindTexture puts the mask.
        GLES20.glUniform1i(this.maskTextureLocation, 3);
    }

    @Override
    protected void createTexture() {
        int[] idArray = new int[1];
        GLES20.glGenTextures(idArray.length, idArray, 0);
        GLES20.glBindTexture(3553, idArray[0]);
        // Linear min and mag filtering, with clamp-to-edge wrapping on both axes.
        GLES20.glTexParameterf(3553, 10241, 9729.0F);
        GLES20.glTexParameterf(3553, 10240, 9729.0F);
        GLES20.glTexParameteri(3553, 10242, 33071);
        GLES20.glTexParameteri(3553, 10243, 33071);
        // The mask image is loaded through GlUtil, and this id is the one every later draw binds.
        this.maskTextureId = GlUtil.loadTexture(this.context, "masks/swapface/swap_face_mask3.png");
    }

    @Override
    protected void enableAttributes() {
        super.enableAttributes();

        GLES20.glBindBuffer(34962, this.textureCoordBufferId);
        // Two floats per vertex with an 8-byte stride, read from the bound buffer at offset 0.
        GLES20.glVertexAttribPointer(this.textureCoord2Location, 2, 5126, false, 8, 0);
        GLES20.glEnableVertexAttribArray(this.textureCoord2Location);
    }

    @Override
    protected void drawElements() {
        // Standard alpha blending (src alpha, one minus src alpha) shows the frame through
        // transparent output. It is switched off again after the draw.
        GLES20.glEnable(3042);
        GLES20.glBlendFunc(770, 771);

        GLES20.glBindBuffer(34963, this.indexBufferId);
        // GL_TRIANGLES over unsigned short indices, starting at offset 0 in the bound element
        // buffer.
        GLES20.glDrawElements(4, this.indices.length, 5123, 0);
        GLES20.glDisable(3042);
    }

    public void updateFace() {
        // Stores the device orientation, then rebuilds the mesh from the current landmarks.
        this.viewportId = Accelerometer.getDirection();

        this.updateVertices();
    }

    private void updateVertices() {
        this.viewportId = Accelerometer.getDirection();

        // faceModel and faceData must both be non-null, with at least 71 points each, because the
        // highest index read is 70.
        PointF[] facePoints1 = FacePointUtil.fromStPoints(this.faceModel.points_array);
        PointF[] modelPoints = FacePointUtil.fromStPoints(this.faceData.points_array);

        // key point for model real face
        PointF mp0 = facePoints1[0];
        PointF mp1 = facePoints1[5];
        PointF mp2 = facePoints1[8];
        PointF mp3 = facePoints1[12];
        PointF mp4 = facePoints1[16];
        PointF mp5 = facePoints1[20];
        PointF mp6 = facePoints1[24];
        PointF mp7 = facePoints1[27];
        PointF mp8 = facePoints1[32];
        PointF mp9 = facePoints1[33];
        PointF mp10 = facePoints1[42];
        PointF mp11 = facePoints1[65];
        PointF mp12 = facePoints1[67];
        PointF mp13 = facePoints1[68];
        PointF mp14 = facePoints1[70];

        // key point for current model
        PointF p0 = modelPoints[0];
        PointF p1 = modelPoints[5];
        PointF p2 = modelPoints[8];
        PointF p3 = modelPoints[12];
        PointF p4 = modelPoints[16];
        PointF p5 = modelPoints[20];
        PointF p6 = modelPoints[24];
        PointF p7 = modelPoints[27];
        PointF p8 = modelPoints[32];
        PointF p9 = modelPoints[33];
        PointF p10 = modelPoints[42];
        PointF p11 = modelPoints[65];
        PointF p12 = modelPoints[67];
        PointF p13 = modelPoints[68];
        PointF p14 = modelPoints[70];

        float p_0_x;
        float p_0_y;
        float p_1_x;
        float p_1_y;
        float p_2_x;
        float p_2_y;
        float p_3_x;
        float p_3_y;
        float p_4_x;
        float p_4_y;
        float p_5_x;
        float p_5_y;
        float p_6_x;
        float p_6_y;
        float p_7_x;
        float p_7_y;
        float p_8_x;
        float p_8_y;
        float p_9_x;
        float p_9_y;
        float p_10_x;
        float p_10_y;
        float p_11_x;
        float p_11_y;
        float p_12_x;
        float p_12_y;
        float p_13_x;
        float p_13_y;
        float p_14_x;
        float p_14_y;

        float p2_0_x;
        float p2_0_y;
        float p2_1_x;
        float p2_1_y;
        float p2_2_x;
        float p2_2_y;
        float p2_3_x;
        float p2_3_y;
        float p2_4_x;
        float p2_4_y;
        float p2_5_x;
        float p2_5_y;
        float p2_6_x;
        float p2_6_y;
        float p2_7_x;
        float p2_7_y;
        float p2_8_x;
        float p2_8_y;
        float p2_9_x;
        float p2_9_y;
        float p2_10_x;
        float p2_10_y;
        float p2_11_x;
        float p2_11_y;
        float p2_12_x;
        float p2_12_y;
        float p2_13_x;
        float p2_13_y;
        float p2_14_x;
        float p2_14_y;

        // Pixel to texture space in [0, 1]: in a 720×1280 frame, point (360, 320) becomes
        // (360/720, 320/1280) = (0.5, 0.25).
        p_0_x = (1.0f * mp0.x) / outputWidth;
        p_0_y = (1.0f * mp0.y) / outputHeight;
        p_1_x = (1.0f * mp1.x) / outputWidth;
        p_1_y = (1.0f * mp1.y) / outputHeight;
        p_2_x = (1.0f * mp2.x) / outputWidth;
        p_2_y = (1.0f * mp2.y) / outputHeight;
        p_3_x = (1.0f * mp3.x) / outputWidth;
        p_3_y = (1.0f * mp3.y) / outputHeight;
        p_4_x = (1.0f * mp4.x) / outputWidth;
        p_4_y = (1.0f * mp4.y) / outputHeight;
        p_5_x = (1.0f * mp5.x) / outputWidth;
        p_5_y = (1.0f * mp5.y) / outputHeight;
        p_6_x = (1.0f * mp6.x) / outputWidth;
        p_6_y = (1.0f * mp6.y) / outputHeight;
        p_7_x = (1.0f * mp7.x) / outputWidth;
        p_7_y = (1.0f * mp7.y) / outputHeight;
        p_8_x = (1.0f * mp8.x) / outputWidth;
        p_8_y = (1.0f * mp8.y) / outputHeight;
        p_9_x = (1.0f * mp9.x) / outputWidth;
        p_9_y = (1.0f * mp9.y) / outputHeight;
        p_10_x = (1.0f * mp10.x) / outputWidth;
        p_10_y = (1.0f * mp10.y) / outputHeight;
        p_11_x = (1.0f * mp11.x) / outputWidth;
        p_11_y = (1.0f * mp11.y) / outputHeight;
        p_12_x = (1.0f * mp12.x) / outputWidth;
        p_12_y = (1.0f * mp12.y) / outputHeight;
        p_13_x = (1.0f * mp13.x) / outputWidth;
        p_13_y = (1.0f * mp13.y) / outputHeight;
        p_14_x = (1.0f * mp14.x) / outputWidth;
        p_14_y = (1.0f * mp14.y) / outputHeight;

        // for vertex
        p2_0_x = (2.0f * p0.x) / outputWidth - 1.0f;
        p2_0_y = 1.0f - (2.0f * p0.y) / outputHeight;
        p2_1_x = (2.0f * p1.x) / outputWidth - 1.0f;
        p2_1_y = 1.0f - (2.0f * p1.y) / outputHeight;
        p2_2_x = (2.0f * p2.x) / outputWidth - 1.0f;
        p2_2_y = 1.0f - (2.0f * p2.y) / outputHeight;
        p2_3_x = (2.0f * p3.x) / outputWidth - 1.0f;
        p2_3_y = 1.0f - (2.0f * p3.y) / outputHeight;
        p2_4_x = (2.0f * p4.x) / outputWidth - 1.0f;
        p2_4_y = 1.0f - (2.0f * p4.y) / outputHeight;
        p2_5_x = (2.0f * p5.x) / outputWidth - 1.0f;
        p2_5_y = 1.0f - (2.0f * p5.y) / outputHeight;
        p2_6_x = (2.0f * p6.x) / outputWidth - 1.0f;
        p2_6_y = 1.0f - (2.0f * p6.y) / outputHeight;
        p2_7_x = (2.0f * p7.x) / outputWidth - 1.0f;
        p2_7_y = 1.0f - (2.0f * p7.y) / outputHeight;
        p2_8_x = (2.0f * p8.x) / outputWidth - 1.0f;
        p2_8_y = 1.0f - (2.0f * p8.y) / outputHeight;
        p2_9_x = (2.0f * p9.x) / outputWidth - 1.0f;
        p2_9_y = 1.0f - (2.0f * p9.y) / outputHeight;
        p2_10_x = (2.0f * p10.x) / outputWidth - 1.0f;
        p2_10_y = 1.0f - (2.0f * p10.y) / outputHeight;
        p2_11_x = (2.0f * p11.x) / outputWidth - 1.0f;
        p2_11_y = 1.0f - (2.0f * p11.y) / outputHeight;
        p2_12_x = (2.0f * p12.x) / outputWidth - 1.0f;
        p2_12_y = 1.0f - (2.0f * p12.y) / outputHeight;
        p2_13_x = (2.0f * p13.x) / outputWidth - 1.0f;
        p2_13_y = 1.0f - (2.0f * p13.y) / outputHeight;
        p2_14_x = (2.0f * p14.x) / outputWidth - 1.0f;
        p2_14_y = 1.0f - (2.0f * p14.y) / outputHeight;

        textureCoords[0] = p_0_x;// p0
        textureCoords[1] = p_0_y;

        textureCoords[2] = p_1_x;// p1
        textureCoords[3] = p_1_y;

        textureCoords[4] = p_2_x;// p2
        textureCoords[5] = p_2_y;

        textureCoords[6] = p_3_x;// p3
        textureCoords[7] = p_3_y;

        textureCoords[8] = p_4_x;// p4
        textureCoords[9] = p_4_y;

        textureCoords[10] = p_5_x;// p5
        textureCoords[11] = p_5_y;

        textureCoords[12] = p_6_x;// p6
        textureCoords[13] = p_6_y;

        textureCoords[14] = p_7_x;// p7
        textureCoords[15] = p_7_y;

        textureCoords[16] = p_8_x;// p8
        textureCoords[17] = p_8_y;

        textureCoords[18] = p_9_x;// p9
        textureCoords[19] = p_9_y;

        textureCoords[20] = p_10_x;// p10
        textureCoords[21] = p_10_y;

        textureCoords[22] = p_11_x;// p11
        textureCoords[23] = p_11_y;

        // Slot 12 takes landmark 70. Entry i here and vertex i below must come from the same
        // landmark, or the warp misaligns.
        textureCoords[24] = p_14_x;// p14
        textureCoords[25] = p_14_y;

        // 脸的顶点
        vertexCoords[0] = p2_0_x;
        vertexCoords[1] = p2_0_y;
        vertexCoords[3] = p2_1_x;
        vertexCoords[4] = p2_1_y;
        vertexCoords[6] = p2_2_x;
        vertexCoords[7] = p2_2_y;
        vertexCoords[9] = p2_3_x;
        vertexCoords[10] = p2_3_y;
        vertexCoords[12] = p2_4_x;
        vertexCoords[13] = p2_4_y;
        vertexCoords[15] = p2_5_x;
        vertexCoords[16] = p2_5_y;
        vertexCoords[18] = p2_6_x;
        vertexCoords[19] = p2_6_y;
        vertexCoords[21] = p2_7_x;
        vertexCoords[22] = p2_7_y;
        vertexCoords[24] = p2_8_x;
        vertexCoords[25] = p2_8_y;
        vertexCoords[27] = p2_9_x;
        vertexCoords[28] = p2_9_y;
        vertexCoords[30] = p2_10_x;
        vertexCoords[31] = p2_10_y;
        vertexCoords[33] = p2_11_x;
        vertexCoords[34] = p2_11_y;
        vertexCoords[36] = p2_14_x;
        vertexCoords[37] = p2_14_y;

        // Uploads the new positions and texture coordinates to the GL buffers, along with the
        // fixed mask coordinates.
        initBuffers();
    }
}
