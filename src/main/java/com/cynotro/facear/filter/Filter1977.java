/*
 * Runs the frag_1977_filter shader with one extra image, filter/shengdai.png, bound on texture
 * unit 3 as inputImageTexture2 next to the input frame. The id is -1 until onInitialized loads it
 * and again after onDestroy deletes it. The bind and unbind loops skip the slot while it holds -1.
 */
package com.cynotro.facear.filter;

import android.content.Context;

import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.facear.gl.GlUtil;
import com.cynotro.rokk.R;

import static android.opengl.GLES20.*;

public class Filter1977 extends GLImageFilter {

    private int[] textures;
    private int[] textureLocs;

    public Filter1977() {
        super(R.raw.no_filter_vertex, R.raw.frag_1977_filter);

        textures = new int[] { -1 };
        textureLocs = new int[] {-1};
        init();
    }

    @Override
    protected void bindTexture(int textureId) {
        super.bindTexture(textureId);

        // Unit 3 + i is paired with sampler inputImageTexture(i + 2); with one slot, only unit 3
        // is used.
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
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();

        Context context = AppContextHolder.getContext();
        textures[0] = GlUtil.loadTexture(context, "filter/shengdai.png");
    }

    /**
     * Only the base uniforms are set; this shader gets no strength value.
     */
    @Override
    protected void bindUniforms() {
        super.bindUniforms();
    }

    @Override
    protected void unbindTextures() {
        super.unbindTextures();

        for (int i = 0; i < textures.length; i++) {
            if (textures[i] == -1) {
                break;
            }

            // Unit 0 is made active again after each extra unit is cleared, so the input's unit is
            // current for later calls.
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
