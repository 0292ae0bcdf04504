/*
 * Blends the input frame with four image textures in the frag_overlay_blend shader. It gives the
 * shader a second texture coordinate set whose t is inverted relative to the first. initBuffers
 * fills all four client buffers and then calls the overridden createBuffers, which uploads them
 * into four GPU buffers. enableAttributes adds the second coordinate attribute after the base
 * ones, and the bind and unbind methods handle the four images on units 3 to 6. The images are
 * loaded in onInitialized and deleted in onDestroy, which resets their ids to -1.
 */
package com.cynotro.facear.filter;

import android.content.Context;
import android.opengl.GLES20;

import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.facear.gl.GlUtil;
import com.cynotro.rokk.R;

import java.nio.FloatBuffer;

import static android.opengl.GLES20.*;

public class OverlayBlendFilter extends GLImageFilter {

    /**
     * Ids of the four images, in load order. -1 marks a slot that is not loaded, and the bind
     * loops stop at the first such slot.
     */
    private int[] overlayTextures;
    private int[] overlayTextureLocs;

    private int texCoord2Vbo;
    private int texCoord2Location;
    private FloatBuffer texCoord2Buffer;

    public OverlayBlendFilter() {
        super(R.raw.one_input_coord_vert, R.raw.frag_overlay_blend);

        overlayTextures = new int[] { -1, -1, -1, -1 };
        overlayTextureLocs = new int[] {-1, -1, -1, -1};
        init();
    }

    @Override
    protected void initBuffers() {
        indexBuffer = GlUtil.createShortBuffer(indices);
        vertexBuffer = GlUtil.createFloatBuffer(FilterGeometry.VERTICES_FULL);
        texCoordBuffer = GlUtil.createFloatBuffer(FilterGeometry.TEX_STANDARD);
        // This must be filled before createBuffers runs, because createBuffers uploads it into
        // texCoord2Vbo.
        texCoord2Buffer = GlUtil.createFloatBuffer(FilterGeometry.TEX_FLIPPED_Y);

        createBuffers();
    }

    @Override
    protected void bindTexture(int textureId) {
        super.bindTexture(textureId);

        for (int i = 0; i < overlayTextures.length; i++) {
            if (overlayTextures[i] == -1) {
                break;
            }

            // Image i uses unit 3 + i and sampler inputImageTexture(i + 2), so the fourth image
            // lands on unit 6 as inputImageTexture5.
            glActiveTexture(GL_TEXTURE3 + i);
            glBindTexture(GL_TEXTURE_2D, overlayTextures[i]);
            glUniform1i(overlayTextureLocs[i], 3 + i);
        }
    }

    @Override
    protected void createBuffers() {
        // This replaces the base upload entirely, so it sets all three base ids as well as the
        // fourth buffer.
        int buffers[] = new int[4];
        GLES20.glGenBuffers(4, buffers, 0);
        vertexBufferId = buffers[0];
        indexBufferId = buffers[1];
        texCoordBufferId = buffers[2];
        texCoord2Vbo = buffers[3];

        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
        // Sizes are in bytes: two per short index and four per float.
        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBuffer.capacity() * 2, indexBuffer, GLES20.GL_STATIC_DRAW);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferId);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertexBuffer.capacity() * 4, vertexBuffer, GLES20.GL_STATIC_DRAW);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, texCoordBufferId);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, texCoordBuffer.capacity() * 4, texCoordBuffer, GLES20.GL_STATIC_DRAW);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, texCoord2Vbo);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, texCoord2Buffer.capacity() * 4, texCoord2Buffer, GLES20.GL_STATIC_DRAW);

        // Both targets are unbound, so later buffer calls start with no buffer bound.
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    @Override
    protected void initLocations() {
        super.initLocations();

        for (int i = 0; i < overlayTextureLocs.length; i++) {
            overlayTextureLocs[i] = glGetUniformLocation(getProgram(), "inputImageTexture" + (i+2));
        }

        texCoord2Location = glGetAttribLocation(program, "aTextureCoord2");
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();

        Context context = AppContextHolder.getContext();
        overlayTextures[0] = GlUtil.loadTexture(context, "filter/frame_normal_0.png");
        overlayTextures[1] = GlUtil.loadTexture(context, "filter/frame_overlay_0.png");
        overlayTextures[2] = GlUtil.loadTexture(context, "filter/frame_screen_0.png");
        overlayTextures[3] = GlUtil.loadTexture(context, "filter/frame_softlight_0.png");
    }

    @Override
    protected void bindUniforms() {
        super.bindUniforms();
    }

    @Override
    protected void enableAttributes() {
        super.enableAttributes();

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, texCoord2Vbo);
        // Offset 0 refers to the start of texCoord2Vbo because it was bound just before. The
        // stride of 8 bytes is two floats per corner.
        GLES20.glVertexAttribPointer(texCoord2Location, 2, GLES20.GL_FLOAT, false, 2*4, 0);
        GLES20.glEnableVertexAttribArray(texCoord2Location);
    }

    @Override
    protected void unbindTextures() {
        super.unbindTextures();

        for (int i = 0; i < overlayTextures.length; i++) {
            if (overlayTextures[i] == -1) {
                break;
            }

            glActiveTexture(GL_TEXTURE3 + i);
            glBindTexture(GL_TEXTURE_2D, 0);
            glActiveTexture(GL_TEXTURE0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        glDeleteTextures(overlayTextures.length, overlayTextures, 0);

        for (int i = 0; i < overlayTextures.length; i++) {
            overlayTextures[i] = -1;
        }
    }
}
