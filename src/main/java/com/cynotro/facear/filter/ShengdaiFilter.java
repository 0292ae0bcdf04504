/*
 * Runs the frag_shengdai shader with one extra image, filter/shengdai.png, bound on texture unit 3
 * as inputImageTexture2. Its strength uniform is fixed at 0.7. The image id is -1 until
 * onInitialized loads it and goes back to -1 after onDestroy deletes it. bindTexture and
 * unbindTextures skip the slot while it holds -1.
 */
package com.cynotro.facear.filter;

import android.content.Context;
import android.opengl.GLES20;

import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.facear.gl.GlUtil;
import com.cynotro.rokk.R;

import static android.opengl.GLES20.*;

public class ShengdaiFilter extends GLImageFilter {

    private int[] textures;
    private int[] textureLocs;
    /**
     * Location of the shader's strength uniform, looked up in initLocations after the base
     * locations.
     */
    private int strengthLoc;

    public ShengdaiFilter() {
        super(R.raw.no_filter_vertex, R.raw.frag_shengdai);

        // One slot, to match the single image that onInitialized loads.
        textures = new int[] { -1 };
        textureLocs = new int[] {-1};
        init();
    }

    @Override
    protected void bindTexture(int textureId) {
        super.bindTexture(textureId);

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
        textures[0] = GlUtil.loadTexture(context, "filter/shengdai.png");
    }

    @Override
    protected void bindUniforms() {
        // The base uniforms are set first, then strength is set to 0.7 on every draw.
        super.bindUniforms();

        setFloat(strengthLoc, 0.7f);
    }

    @Override
    protected void unbindTextures() {
        super.unbindTextures();

        for (int i = 0; i < textures.length; i++) {
            if (textures[i] == -1) {
                break;
            }

            // Clears unit 3 + i, then makes unit 0 active again for the input texture.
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
