package com.cynotro.facear.filter;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.facear.gl.GlUtil;
import com.cynotro.rokk.R;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Base single-pass filter: draws an input texture through one GL program onto a quad held in GPU
 * buffers. The constructor compiles the program and uploads the buffers, so it needs a current GL
 * context. draw() renders nothing until init() has looked up the shader locations.
 */
public class GLImageFilter {
    protected int indexBufferId;

    protected int vertexBufferId;
    protected int texCoordBufferId;

    protected FloatBuffer vertexBuffer;
    protected FloatBuffer texCoordBuffer;
    protected ShortBuffer indexBuffer;

    protected int positionHandle;
    protected int texCoordHandle;
    protected int inputTextureHandle;
    protected int mvpMatrixHandle;

    protected float[] mvpMatrix = new float[16];
    /**
     * Two triangles (0,1,2) and (1,3,2) share vertices 1 and 2, so four vertices cover the whole
     * quad.
     */
    protected short indices[] = new short[]{
            0, 1, 2, 1, 3, 2
    };

    protected int program;
    protected boolean initialized;

    protected int width;
    protected int height;

    private int vertexShaderRes;

    private int fragmentShaderRes;

    /**
     * The width of the texture to be drawn
     */
    protected int textureWidth;

    /**
     * The height of the texture to be drawn
     */
    protected int textureHeight;

    /**
     * The width of the output
     */
    int outputWidth;

    /**
     * The height of the output
     */
    int outputHeight;

    private int rotation;

    /**
     * Only matters when rotation is 270; see bindUniforms.
     */
    private boolean flipped = true;

    public GLImageFilter() {
        this(R.raw.no_filter_vertex, R.raw.frag_no_filter);
    }

    /**
     * Runs GL calls (program creation and glGenBuffers), so it must be called on the thread that
     * owns the GL context.
     */
    public GLImageFilter(int vertexShaderRes, int fragmentShaderRes) {
        this.vertexShaderRes = vertexShaderRes;
        this.fragmentShaderRes = fragmentShaderRes;
        this.program = GlUtil.createProgram(AppContextHolder.getContext(), this.vertexShaderRes, this.fragmentShaderRes);
        initBuffers();
    }

    public GLImageFilter(String vertexShader, String fragmentShader) {
        this.program = GlUtil.createProgram(vertexShader, fragmentShader);
        initBuffers();
    }

    /**
     * Draws into whatever framebuffer the caller has bound and always returns -1, meaning this
     * filter has no output texture of its own. Before init() only glUseProgram runs. The program
     * is made current first because glUniform calls apply to the current program.
     */
    public int draw(int textureId) {
        GLES20.glUseProgram(program);
        if (initialized) {
            bindUniforms();
            enableAttributes();
            bindTexture(textureId);
            drawElements();
            disableAttributes();
            unbindTextures();
            GLES20.glUseProgram(0);
        }
        return -1;
    }

    /**
     * Locations are looked up before onInitialized, so subclass hooks can already use the handles.
     */
    public void init() {
        initLocations();
        onInitialized();
    }

    public void onSizeChanged(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * 创建顶点、索引、纹理坐标缓存
     */
    protected void initBuffers() {
        // The client-side buffers must be filled before createBuffers copies them to the GPU.
        indexBuffer = GlUtil.createBuffer(indices);
        vertexBuffer = GlUtil.createBuffer(FilterGeometry.VERTICES_FULL);
        texCoordBuffer = GlUtil.createBuffer(FilterGeometry.TEX_STANDARD);
        createBuffers();
    }

    /**
     * 将纹理绑定到 GL_TEXTURE0 上，-1 表示没有纹理
     */
    protected void bindTexture(int textureId) {
        // -1 skips binding, so whatever texture is already on unit 0 gets sampled.
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        }
    }

    protected void initLocations() {
        // "aPosition" 需与 vertex shader 中定义的变量名一致
        positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordHandle = GLES20.glGetAttribLocation(program, "aTextureCoord");

        inputTextureHandle = GLES20.glGetUniformLocation(program, "inputImageTexture");
        mvpMatrixHandle = GLES20.glGetUniformLocation(program, "vMatrix");

        // Set last: draw() stays a no-op until every location is known.
        initialized = true;
    }

    protected void onInitialized() {
    }

    protected void bindUniforms() {
        // 设置 mvp 矩阵
        Matrix.setIdentityM(mvpMatrix, 0);
        // Only rotation 270 with flipped set turns the quad 180 degrees about z; every other
        // combination keeps the identity matrix.
        if (rotation == 270 && flipped) {
            Matrix.rotateM(mvpMatrix, 0, 180, 0, 0, 1);
        }

        GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);

        // The sampler reads unit 0, which is where bindTexture puts the input.
        GLES20.glUniform1i(inputTextureHandle, 0);
    }

    protected void enableAttributes() {
        // 使用bindBuffer方法绑定后面的真实数据
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferId);
        // glVertexAttribPointer captures the buffer currently bound to GL_ARRAY_BUFFER, so the
        // bind must come first. Stride 2 * 4 = 8 bytes per vertex (x, y as 4-byte floats), and 0
        // is a byte offset into that buffer.
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, 0);

        GLES20.glEnableVertexAttribArray(positionHandle);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, texCoordBufferId);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, 0);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
    }

    protected void drawElements() {
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
        // 6 indices as unsigned shorts, matching the ShortBuffer upload; 0 is an offset into the
        // bound element buffer.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.length, GLES20.GL_UNSIGNED_SHORT, 0);
    }

    protected void disableAttributes() {
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);
    }

    protected void unbindTextures() {
        // Unbinds only from the texture unit that is active at this point.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    public void setOutputSize(int width, int height) {
        this.outputWidth = width;
        this.outputHeight = height;
    }

    public void setTextureSize(int w, int h) {
        this.textureWidth = w;
        this.textureHeight = h;
    }

    public void setRotation(int rotate, boolean flipped) {
        rotation = rotate;
        this.flipped = flipped;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getProgram() {
        return program;
    }

    public int getPositionHandle() {
        return positionHandle;
    }

    public int getTexCoordHandle() {
        return texCoordHandle;
    }

    public int getInputTextureHandle() {
        return inputTextureHandle;
    }

    /**
     * Sets the int value of the parameter.
     *
     * @param location    The location id of the parameter.
     * @param intValue The value.
     */
    protected void setInt(final int location, final int intValue) {
        GLES20.glUniform1i(location, intValue);
    }

    /**
     * Sets the float value of the parameter.
     *
     * @param location       The location id of the parameter.
     * @param floatValue  The value.
     */
    protected void setFloat(final int location, final float floatValue) {
        GLES20.glUniform1f(location, floatValue);
    }

    /**
     * Sets the float array value of the parameter.
     *
     * @param location   The location id of the parameter.
     * @param arrayValue The value.
     */
    protected void setFloatVec2(final int location, final float[] arrayValue) {
        // Reads the first two floats of arrayValue.
        GLES20.glUniform2fv(location, 1, FloatBuffer.wrap(arrayValue));
    }

    /**
     * Sets the float array value of the parameter.
     *
     * @param location   The location id of the parameter.
     * @param arrayValue The float array value of the parameter.
     */
    protected void setFloatVec3(final int location, final float[] arrayValue) {
        GLES20.glUniform3fv(location, 1, FloatBuffer.wrap(arrayValue));
    }

    /**
     * Sets the float array value of the parameter.
     *
     * @param location    The location id of the parameter.
     * @param arrayvalue The float array value of the parameter.
     */
    protected void setFloatVec4(final int location, final float[] arrayvalue) {
        GLES20.glUniform4fv(location, 1, FloatBuffer.wrap(arrayvalue));
    }

    /**
     * Sets the float array value of the parameter.
     *
     * @param location   The location id of the parameter.
     * @param arrayValue The float array value of the parameter.
     */
    protected void setFloatArray(final int location, final float[] arrayValue) {
        // The count is arrayValue.length, so a float[] uniform of that many elements is set in one
        // call.
        GLES20.glUniform1fv(location, arrayValue.length, FloatBuffer.wrap(arrayValue));
    }

    /**
     * Sets the point value of the parameter.
     *
     * @param location The location id of the parameter.
     * @param point    The point value of the parameter.
     */
    protected void setPoint(final int location, final PointF point) {
        final float[] vec2 = new float[2];
        vec2[0] = point.x;
        vec2[1] = point.y;
        GLES20.glUniform2fv(location, 1, vec2, 0);
    }

    /**
     * Sets the matrix3 value of the parameter
     *
     * @param location The location id of the parameter.
     * @param mat3     The float array value of the parameter.
     */
    protected void setMat3(final int location, final float[] mat3) {
        GLES20.glUniformMatrix3fv(location, 1, false, mat3, 0);
    }

    /**
     * Sets the matrix4 value of the parameter
     *
     * @param location The location id of the parameter.
     * @param mat4     The float array value of the parameter.
     */
    protected void setMat4(final int location, final float[] mat4) {
        GLES20.glUniformMatrix4fv(location, 1, false, mat4, 0);
    }

    protected void createBuffers() {
        // Id order is vertex, index, tex coord. Byte sizes are capacity times element size: 6
        // shorts * 2 = 12 bytes, floats * 4.
        int[] bufferIds = new int[3];
        GLES20.glGenBuffers(3, bufferIds, 0);
        vertexBufferId = bufferIds[0];
        indexBufferId = bufferIds[1];
        texCoordBufferId = bufferIds[2];
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER,
                indexBuffer.capacity() * 2,
                indexBuffer,
                GLES20.GL_STATIC_DRAW
        );
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferId);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER,
                vertexBuffer.capacity() * 4,
                vertexBuffer,
                GLES20.GL_STATIC_DRAW
        );
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, texCoordBufferId);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER,
                texCoordBuffer.capacity() * 4,
                texCoordBuffer,
                GLES20.GL_STATIC_DRAW
        );
        // Leaves no buffer bound, so later attribute pointers that use client arrays are not taken
        // as offsets into these buffers.
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    /**
     * Clears initialized first so draw() stops rendering. onDestroy runs after the program is
     * already deleted.
     */
    public final void destroy() {
        initialized = false;
        GLES20.glDeleteProgram(program);
        GLES20.glDeleteBuffers(3, new int[]{vertexBufferId, indexBufferId, texCoordBufferId}, 0);
        onDestroy();
    }

    protected void onDestroy() {
    }
}
