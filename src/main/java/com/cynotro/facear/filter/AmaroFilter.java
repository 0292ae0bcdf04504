/*
 * Runs the frag_amaro shader over the input frame, mixing in three image textures loaded from
 * assets at a fixed strength of 0.7. The constructor fills both handle arrays with -1 before
 * init(). onInitialized then loads the images into those slots. On each draw the images are bound
 * right after super.bindTexture and are unbound again afterwards. onDestroy deletes them and puts
 * the -1 markers back, so the bind loops skip them.
 */
package com.cynotro.facear.filter;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.facear.gl.GlUtil;
import com.cynotro.rokk.R;

import static android.opengl.GLES20.*;

public class AmaroFilter extends GLImageFilter {

    /**
     * Texture ids of the three images, in load order; -1 marks a slot that is not yet loaded or is
     * already deleted.
     */
    private int[] textures;
    private int[] textureLocs;
    private int strengthLoc;

    public AmaroFilter() {
        super(R.raw.no_filter_vertex, R.raw.frag_amaro);

        textures = new int[] { -1, -1, -1 };
        textureLocs = new int[] {-1, -1, -1};
        init();
    }

    @Override
    protected void initBuffers() {
        indexBuffer = GlUtil.createShortBuffer(indices);
        vertexBuffer = GlUtil.createFloatBuffer(FilterGeometry.VERTICES_FULL);
        texCoordBuffer = GlUtil.createFloatBuffer(FilterGeometry.TEX_STANDARD);
        createBuffers();
    }

    @Override
    protected void bindTexture(int textureId) {
        super.bindTexture(textureId);

        // Image i goes to unit GL_TEXTURE3 + i, and its sampler inputImageTexture(i + 2) is set to
        // 3 + i. For example, i = 0 binds unit 3 and points inputImageTexture2 at it. The loop
        // stops at the first -1, so no unit is touched for a slot that is not loaded.
        for (int i = 0; i < textures.length; i++) {
            if (textures[i] == -1) {
                break;
            }

            glActiveTexture(GL_TEXTURE3 + i);
            glBindTexture(GL_TEXTURE_2D, textures[i]);
            glUniform1i(textureLocs[i], 3 + i);
        }
    }

    @Override
    protected void initLocations() {
        super.initLocations();

        for (int i = 0; i < textureLocs.length; i++) {
            textureLocs[i] = glGetUniformLocation(getProgram(), "inputImageTexture" + (i+2));
        }

        strengthLoc = GLES20.glGetUniformLocation(program, "strength");
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();

        Context context = AppContextHolder.getContext();
        textures[0] = GlUtil.loadTexture(context, "filter/brannan_blowout.png");
        textures[1] = GlUtil.loadTexture(context, "filter/overlaymap.png");
        textures[2] = GlUtil.loadTexture(context, "filter/amaromap.webp");
    }

    @Override
    protected void bindUniforms() {

        // The quad is drawn with an identity MVP, and strength is set to 0.7 again on every frame.
        Matrix.setIdentityM(mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);
        setFloat(strengthLoc, 0.7f);
    }

    @Override
    protected void unbindTextures() {
        super.unbindTextures();

        for (int i = 0; i < textures.length; i++) {
            if (textures[i] == -1) {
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
        glDeleteTextures(textures.length, textures, 0);

        for (int i = 0; i < textures.length; i++) {
            textures[i] = -1;
        }
    }
}
