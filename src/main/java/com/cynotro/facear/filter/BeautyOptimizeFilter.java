/*
 * Draws an external OES texture through the frag_beauty_optimize shader. It scales the quad by an
 * aspect ratio and can flip it vertically. updateAspectVertices rebuilds the corners and keeps one
 * scale factor, and setRotation records orientation. bindUniforms combines both into the MVP on
 * every frame, along with the texel steps and the smoothing degree that toggleSmooth switches.
 */
package com.cynotro.facear.filter;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.cynotro.facear.gl.GlUtil;
import com.cynotro.rokk.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import static android.opengl.GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
import static android.opengl.GLES20.*;

public class BeautyOptimizeFilter extends GLImageFilter {

    protected int inputTextureLoc;
    protected int inputTexture;

    private int distanceNormLoc;
    private int smoothDegreeLoc;
    private int texelWidthLoc;
    private int texelHeightLoc;

    private float smoothDegree = 0.0f;
    private int rotation2;
    private boolean upright = true;
    /**
     * Uniform MVP scale, taken from whichever aspect ratio last differed from 1; it stays 1.0
     * until updateAspectVertices sees such a ratio.
     */
    float ratio = 1.0f;

    public BeautyOptimizeFilter(Context context) {
        super(R.raw.vertex_shader, R.raw.frag_beauty_optimize);
        init();
    }

    public void updateAspectVertices(float ratioWidth, float ratioHeight) {
        // Width wins when both ratios differ from 1. Example: ratioWidth 1.5 and ratioHeight 1
        // give a ratio of 1.5 and y corners of ±1/1.5 ≈ ±0.667. The ratio scale in bindUniforms
        // then brings y back to ±1 and stretches x to ±1.5.
        if (ratioWidth != 1.0f) {
            ratio = ratioWidth;
        } else if (ratioHeight != 1.0f) {
            ratio = ratioHeight;
        }

        Log.d("calculateVertexBuffer", "ratioWidth = " + ratioWidth + " ratioHeight = " + ratioHeight);

        float[] vertices = new float[]{
                FilterGeometry.VERTICES_FULL[0]/ratioHeight, FilterGeometry.VERTICES_FULL[1]/ratioWidth,
                FilterGeometry.VERTICES_FULL[2]/ratioHeight, FilterGeometry.VERTICES_FULL[3]/ratioWidth,
                FilterGeometry.VERTICES_FULL[4]/ratioHeight, FilterGeometry.VERTICES_FULL[5]/ratioWidth,
                FilterGeometry.VERTICES_FULL[6]/ratioHeight, FilterGeometry.VERTICES_FULL[7]/ratioWidth
        };

        if (vertexBuffer == null) {
            vertexBuffer = ByteBuffer
                    .allocateDirect(vertices.length * 4)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer();
        }
        // clear and position(0) let the new corners overwrite the old ones and be read from the
        // start when createBuffers uploads them.
        vertexBuffer.clear();
        vertexBuffer.put(vertices).position(0);

        createBuffers();
    }

    @Override
    public void setRotation(int rotation, boolean upright) {
        rotation2 = rotation;
        this.upright = upright;
    }

    @Override
    protected void initBuffers() {
        indexBuffer = GlUtil.createShortBuffer(indices);
        vertexBuffer = GlUtil.createFloatBuffer(FilterGeometry.VERTICES_FULL);
        // TEX_ROTATED_90 with both flips gives the same coordinates as TEX_ROTATED_270.
        texCoordBuffer = GlUtil.createFloatBuffer(FilterGeometry.getTexCoords(Rotation.ROTATION_90, true, true));
    }

    @Override
    protected void bindTexture(int textureId) {
        // The input is bound to the GL_TEXTURE_EXTERNAL_OES target on unit 0, so the shader must
        // read it with an external sampler.
        glActiveTexture(GL_TEXTURE0);
        glBindTexture(GL_TEXTURE_EXTERNAL_OES, textureId);
        glUniform1i(inputTextureHandle, 0);
    }

    @Override
    protected void initLocations() {
        super.initLocations();

        this.texelWidthLoc  = glGetUniformLocation(program, "texelWidthOffset");
        this.texelHeightLoc = glGetUniformLocation(program, "texelHeightOffset");
        this.distanceNormLoc  = glGetUniformLocation(program, "distanceNormalizationFactor");
        this.smoothDegreeLoc = glGetUniformLocation(program, "mSmoothDegree");
    }

    @Override
    protected void bindUniforms() {
        Matrix.setIdentityM(mvpMatrix, 0);
        // The two 180° turns, about z and then about y, leave x alone and negate y and z. A corner
        // at (1, 1) ends at (1, -1), which is a vertical flip.
        if (!upright) {
            Matrix.rotateM(mvpMatrix, 0, 180f, 0f, 0f, 1f);
            Matrix.rotateM(mvpMatrix, 0, 180f, 0f, 1f, 0f);
        }
        Matrix.scaleM(mvpMatrix, 0, ratio, ratio, ratio);
        GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);

        glUniform1f(smoothDegreeLoc, smoothDegree);
        // The sampling step is four pixels in each direction, e.g. 4 / 720 ≈ 0.0056 for a
        // 720-pixel width.
        glUniform1f(this.texelWidthLoc, 4.0f / width);
        glUniform1f(this.texelHeightLoc, 4.0f / height);
        glUniform1f(this.distanceNormLoc, 4.0f);
    }

    @Override
    protected void unbindTextures() {
        glBindTexture(GL_TEXTURE_EXTERNAL_OES, 0);
    }

    public void deleteProgram() {
        glDeleteProgram(program);
        program = -1;
    }

    public void toggleSmooth() {
        // Any positive degree turns smoothing off; zero or a negative value sets it to 0.6.
        if (smoothDegree>0.0f) {
            smoothDegree = 0.0f;
        } else {
            smoothDegree = 0.6f;
        }
    }

}
