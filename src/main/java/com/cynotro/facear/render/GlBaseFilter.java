/*
 * Draws a bitmap through one program onto a mesh of xyz vertices, by default a quad that fills
 * clip space. The constructor's init builds the program, uploads index, vertex and
 * texture-coordinate data to three GPU buffers, looks up the shader locations and makes one empty
 * linear, edge-clamped texture, so construction needs a current GL context. draw then binds the
 * program, sets the sampler and a scale matrix, points both attributes at their buffers, uploads
 * inputBitmap into the texture when it differs from the last upload and issues an indexed draw,
 * resetting all bindings afterwards. New vertexCoords can be re-uploaded with
 * createVertexCoordBuffer.
 */
package com.cynotro.facear.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import com.cynotro.facear.gl.GlUtil;
import com.cynotro.rokk.R;
import com.sensetime.stmobile.model.STMobile106;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Base of the face overlays: draws a bitmap texture on a mesh of xyz vertices (by default a quad
 * filling clip space) through one program. The constructor builds program, buffers and texture
 * (init), so it must run on the GL thread.
 */
public abstract class GlBaseFilter {

    protected Context context;

    protected int programId;
    protected int positionLocation;
    protected int texCoordLocation;
    protected int vertexMatrixLocation;
    protected int inputTextureLocation;

    protected int outputWidth;
    protected int outputHeight;
    /**
     * Device direction from Accelerometer.getDirection(); 0 and 2 are landscape.
     */
    protected int viewportId;

    /**
     * The face given to setFrameData; null for a full-frame draw.
     */
    protected STMobile106 faceModel;

    /**
     * Quad corners bottom-left, bottom-right, top-left, top-right; x, y, z each.
     */
    protected float[] defaultVertexCoords = {
            -1.0f, -1.0f, 0.0f,
            1.0f, -1.0f, 0.0f,
            -1.0f, 1.0f, 0.0f,
            1.0f, 1.0f, 0.0f
    };
    /**
     * A copy, so changing vertexCoords leaves the default quad as it is.
     */
    protected float[] vertexCoords = defaultVertexCoords.clone();
    /**
     * v runs top-down: the quad's top gets v 0, which holds the bitmap's first row after a GLUtils
     * upload, so the image appears upright.
     */
    protected float[] textureCoords = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f
    };
    /**
     * Two triangles, (0, 1, 2) and (1, 3, 2), both counter-clockwise, cover the quad.
     */
    protected short[] indices = {0, 1, 2, 1, 3, 2};

    protected FloatBuffer vertexBuffer;
    protected FloatBuffer textureCoordBuffer;
    protected ShortBuffer indexBuffer;

    /**
     * -1 means no GPU buffers exist yet; the first initBuffers generates all three.
     */
    protected int vertexBufferId = -1;
    protected int indexBufferId;
    protected int textureBufferId;

    protected float[] identityMatrix = new float[16];
    protected float[] modelMatrix = new float[16];
    protected float[] viewMatrix = new float[16];
    protected float[] projectionMatrix = new float[16];

    protected Bitmap inputBitmap;
    protected int[] textureIds = new int[1];
    /**
     * hashCode of the last uploaded bitmap; 0 before any upload.
     */
    protected int lastBitmapHash;

    private int vertexShaderRes;
    private int fragmentShaderRes;
    /**
     * Applied to x and y by setInputTextureUnit on every draw.
     */
    private float scale = 1.0f;

    public GlBaseFilter(Context context) {
        this(context, R.raw.no_filter_vertex, R.raw.frag_no_filter);
    }

    public GlBaseFilter(Context context, int vertexShaderRes, int fragmentShaderRes) {
        this.context = context;
        this.vertexShaderRes = vertexShaderRes;
        this.fragmentShaderRes = fragmentShaderRes;
        Matrix.setIdentityM(identityMatrix, 0);
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.setIdentityM(viewMatrix, 0);
        Matrix.setIdentityM(projectionMatrix, 0);
        // init runs during construction, before any subclass field initializers, so overrides of
        // its steps cannot rely on subclass fields.
        init();
    }

    protected void init() {
        programId = createProgram(context);
        initBuffers();
        getAttribLocations();
        createTexture();
    }

    protected int createProgram(Context context) {
        return GlUtil.createProgram(context, vertexShaderRes, fragmentShaderRes);
    }

    /**
     * Uploads indices, vertices and texture coordinates to GPU buffers, made on the first call.
     */
    protected void initBuffers() {
        // The client-side buffers are rebuilt on every call; only the GPU ids are kept between
        // calls.
        indexBuffer = GlUtil.createShortBuffer(indices);
        textureCoordBuffer = GlUtil.createFloatBuffer(textureCoords);
        if (vertexBufferId == -1) {
            int[] ids = new int[3];
            GLES20.glGenBuffers(3, ids, 0);
            vertexBufferId = ids[0];
            indexBufferId = ids[1];
            textureBufferId = ids[2];
        }
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
        // Sizes are in bytes, 2 per short and 4 per float: the 6 default indices take 12 bytes and
        // the 8 texture coordinates take 32.
        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBuffer.capacity() * 2, indexBuffer, GLES20.GL_STATIC_DRAW);
        createVertexCoordBuffer();
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, textureBufferId);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, textureCoordBuffer.capacity() * 4, textureCoordBuffer, GLES20.GL_STATIC_DRAW);
        // Leaves both buffer binding points at 0 for whatever draws next.
        unbindBuffers();
    }

    protected void createVertexCoordBuffer() {
        vertexBuffer = GlUtil.createFloatBuffer(vertexCoords);
        // Replaces the whole contents of the vertex buffer, so it can run again after vertexCoords
        // changes; it leaves that buffer bound.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferId);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertexBuffer.capacity() * 4, vertexBuffer, GLES20.GL_STATIC_DRAW);
    }

    protected void getAttribLocations() {
        positionLocation = GLES20.glGetAttribLocation(programId, "aPosition");
        texCoordLocation = GLES20.glGetAttribLocation(programId, "aTextureCoord");
        vertexMatrixLocation = GLES20.glGetUniformLocation(programId, "vMatrix");
        inputTextureLocation = GLES20.glGetUniformLocation(programId, "inputImageTexture");
    }

    protected void createTexture() {
        GLES20.glGenTextures(1, textureIds, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    public void bindTexture(int textureId) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
    }

    /**
     * Copies the bitmap into the bound texture unless it is the one uploaded last time.
     */
    protected void uploadBitmap(Bitmap bitmap) {
        // A null or recycled bitmap, or one whose hashCode equals the last upload's, leaves the
        // texture's current image in place, so a repeated animation frame costs no upload.
        if (bitmap != null && !bitmap.isRecycled() && bitmap.hashCode() != lastBitmapHash) {
            // Writes into whatever texture is bound, which draw sets up through bindTexture just
            // before this call.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            lastBitmapHash = bitmap.hashCode();
        }
    }

    protected void setInputTextureUnit() {
        GLES20.glUniform1i(inputTextureLocation, 0);
        // vMatrix is rebuilt each draw as diag(scale, scale, 1, 1); a scale of 0.5 halves x and y.
        Matrix.setIdentityM(identityMatrix, 0);
        Matrix.scaleM(identityMatrix, 0, scale, scale, 1.0f);
        GLES20.glUniformMatrix4fv(vertexMatrixLocation, 1, false, identityMatrix, 0);
    }

    protected void enableAttributes() {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferId);
        // With a buffer bound, the last argument is a byte offset into it; the 12-byte stride is
        // three floats per vertex.
        GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 3 * 4, 0);
        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, textureBufferId);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 2 * 4, 0);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
    }

    protected void disableAttributes() {
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
    }

    protected void drawElements() {
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
        // Draws indices.length elements from the index buffer, which is 6 for the default quad.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.length, GLES20.GL_UNSIGNED_SHORT, 0);
    }

    protected void unbindBuffers() {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
    }

    protected void unbindTexture() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    protected void useProgram() {
        GLES20.glUseProgram(programId);
    }

    protected void unuseProgram() {
        GLES20.glUseProgram(0);
    }

    /**
     * Frame geometry and the face to draw on. width and height are the frame's, as the pipeline
     * passes them (already swapped to the view's orientation). The camera sits on +z and looks at
     * an orthographic box whose x range follows the frame's aspect.
     */
    public void setFrameData(int rotation, int width, int height, STMobile106 face, boolean mirror,
                             float offsetY, float offsetX) {
        faceModel = face;
        // Width over height, or 1 when height is 0 or negative; for 720 by 1280, x spans -0.5625
        // to 0.5625.
        float ratio = height > 0 ? (float) width / height : 1.0f;
        Matrix.orthoM(projectionMatrix, 0, -ratio, ratio, -1.0f, 1.0f, 1.0f, 10.0f);
        // The eye sits at (offsetX, offsetY, 5) and looks straight down -z, so the offsets shift
        // the whole view; near 1 and far 10 cover world z from 4 to -5.
        Matrix.setLookAtM(viewMatrix, 0, offsetX, offsetY, 5.0f, offsetX, offsetY, 0.0f, 0.0f, 1.0f, 0.0f);
    }

    public void setInputBitmap(Bitmap bitmap) {
        inputBitmap = bitmap;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * Draws inputBitmap into the bound framebuffer.
     */
    public void draw() {
        // The order matters: the texture must be bound before uploadBitmap writes to it, and both
        // attributes must point at their buffers before drawElements.
        useProgram();
        setInputTextureUnit();
        enableAttributes();
        bindTexture(textureIds[0]);
        uploadBitmap(inputBitmap);
        drawElements();
        disableAttributes();
        unbindBuffers();
        unbindTexture();
        unuseProgram();
    }
}
