/*
 * Draws the input through a shader that also samples two lookup images, loaded by path and bound
 * to units 3 and 4 beside the input on unit 0. The constructor runs init, which finds the
 * inputImageTexture2 and inputImageTexture3 uniforms and loads both images. Each draw binds them,
 * unbindTextures releases them, and onDestroy deletes them.
 */
package com.cynotro.facear.filter;

import android.content.Context;
import android.opengl.GLES20;

import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.facear.gl.GlUtil;
import com.cynotro.rokk.R;

public class VintageFilter extends GLImageFilter {

    /**
     * Slot i pairs a uniform location with a texture id; -1 marks an unloaded texture, and
     * bindTexture stops at the first -1.
     */
    private int[] lookupTextureHandles = new int[]{-1, -1};
    private int[] lookupTextures = new int[]{-1, -1};

    public VintageFilter() {
        super(R.raw.one_input_coord_vert, R.raw.frag_vintage_filter);
        // Called after the field initialisers run, so both arrays exist when initLocations and
        // onInitialized fill them.
        init();
    }

    /**
     * Builds the same full-screen quad and index buffers as the base class.
     */
    @Override
    protected void initBuffers() {
        indexBuffer = GlUtil.createBuffer(indices);
        vertexBuffer = GlUtil.createBuffer(FilterGeometry.VERTICES_FULL);
        texCoordBuffer = GlUtil.createBuffer(FilterGeometry.TEX_STANDARD);
        createBuffers();
    }

    @Override
    protected void bindTexture(int textureId) {
        super.bindTexture(textureId);
        for (int i=0; i<lookupTextures.length; i++) {
            if (lookupTextures[i] == -1) {
                break;
            }
            // Slot i uses unit 3 + i: slot 0 gets GL_TEXTURE3 and sampler value 3, slot 1
            // GL_TEXTURE4 and value 4.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + 3 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lookupTextures[i]);
            GLES20.glUniform1i(lookupTextureHandles[i], 3 + i);
        }
    }

    @Override
    protected void createBuffers() {
        int[] bufferIds = new int[3];
        GLES20.glGenBuffers(3, bufferIds, 0);
        vertexBufferId = bufferIds[0];
        indexBufferId = bufferIds[1];
        texCoordBufferId = bufferIds[2];
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBuffer.capacity() * 2, indexBuffer, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferId);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertexBuffer.capacity() * 4, vertexBuffer, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, texCoordBufferId);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, texCoordBuffer.capacity() * 4, texCoordBuffer, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    @Override
    protected void initLocations() {
        super.initLocations();
        for (int i=0; i<lookupTextureHandles.length; i++) {
            lookupTextureHandles[i] = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture" + (i+2));
        }
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
        Context context = AppContextHolder.getContext();
        lookupTextures[0] = GlUtil.loadTexture(context, "filter/lookup_map.png");
        lookupTextures[1] = GlUtil.loadTexture(context, "filter/1_softlight.png");
    }

    @Override
    protected void bindUniforms() {
        super.bindUniforms();
    }

    @Override
    protected void enableAttributes() {
        super.enableAttributes();
    }

    @Override
    protected void unbindTextures() {
        super.unbindTextures();
        for (int i = 0; i < lookupTextures.length && lookupTextures[i] != -1; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i + 3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            // Returns to unit 0 after each unbind so later binds act on the input unit.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resetting the ids to -1 makes bindTexture and unbindTextures skip the deleted textures.
        GLES20.glDeleteTextures(lookupTextures.length, lookupTextures, 0);
        for (int i=0; i<lookupTextures.length; i++) {
            lookupTextures[i] = -1;
        }
    }
}
