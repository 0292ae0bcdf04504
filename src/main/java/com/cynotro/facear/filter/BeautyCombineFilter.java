/*
 * Builds a skin-smoothing result from four offscreen passes per frame. Two bilateral passes run in
 * sequence, the second reading the first's texture, and the canny pass reads the raw input. This
 * class's own program then samples the input on unit 0, the second bilateral result on unit 3, the
 * canny result on unit 4 and the smoothDegree uniform. Every pass renders into its own
 * framebuffer, which only onSizeChanged creates, so it must run before the first draw. Once slow
 * frames set cacheReady and smoothDegree is not positive, draw skips the chain and renders the
 * input through combinePass alone.
 */
package com.cynotro.facear.filter;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.cynotro.facear.gl.GlUtil;
import com.cynotro.facear.render.FramebufferHelper;
import com.cynotro.rokk.R;
import com.cynotro.rokk.tool.cache.preference.RendererPreference;

/**
 * 磨皮组合滤镜：双边滤波、边缘检测后合成
 */
public class BeautyCombineFilter extends GLImageFilter {

    /**
     * Positions in framebuffers and textures; each must match the order of passNames.
     */
    private static final int PASS_BILATERAL_W = 0;
    private static final int PASS_BILATERAL_H = 1;
    private static final int PASS_CANNY = 2;
    private static final int PASS_COMBINE = 3;

    private BilateralFilter2 bilateralHorizontalPass;

    private BilateralFilter2 bilateralVerticalPass;

    private CannyPass cannyPass;

    private int bilateralTextureHandle;

    private int cannyTextureHandle;

    private GLImageFilter combinePass;

    private int smoothDegreeHandle;

    private int[] textures;

    private int[] framebuffers;

    private int[] renderbuffers;

    private String[] passNames = new String[] {
            "bilateralw", "bilateralh", "canny", "combine"
    };

    /**
     * Strength sent to the combine shader each frame; any positive value forces the full pass
     * chain in draw.
     */
    public float smoothDegree = 0.0f;

    /**
     * skin smooth level
     */
    private final int skinLevel0 = 0;
    private final int skinLevel1 = 1;
    private final int skinLevel2 = 2;
    private final int skinLevel3 = 3;
    private final int skinLevel4 = 4;
    private final int skinLevel5 = 5;

    private boolean cacheReady = false;

    /**
     * Counts frames slower than 50 ms over the filter's lifetime; a fast frame does not reset it.
     */
    private int slowFrameCount = 0;

    public enum SkinLevel {
        SKIN_LEVEL0,
        SKIN_LEVEL1,
        SKIN_LEVEL2,
        SKIN_LEVEL3,
        SKIN_LEVEL4,
        SKIN_LEVEL5
    }

    /**
     * The sub-passes must exist before init(), because the overridden init initialises each of
     * them.
     */
    public BeautyCombineFilter() {
        super(R.raw.no_filter_vertex, R.raw.frag_beauty_combine);
        bilateralHorizontalPass = new BilateralFilter2();
        bilateralVerticalPass = new BilateralFilter2();
        cannyPass = new CannyPass();
        combinePass = new GLImageFilter();
        init();
    }

    public void releaseFramebuffers() {
        if (framebuffers == null) {
            return;
        }
        for (int i = 0; i < passNames.length; i++) {
            GLES20.glDeleteFramebuffers(1, framebuffers, i);
            GLES20.glDeleteTextures(1, textures, i);
            GLES20.glDeleteRenderbuffers(1, renderbuffers, i);
        }
    }

    private void initFramebuffers(int w, int h) {
        framebuffers = new int[passNames.length];
        textures = new int[passNames.length];
        renderbuffers= new int[passNames.length];
        FramebufferHelper.createFramebuffers(passNames, framebuffers, textures, renderbuffers, w, h);
    }

    private void loadSmoothDegree() {
        smoothDegree = RendererPreference.getDefaultBeautySkin();
    }

    @Override
    public int draw(int textureId) {
        GlUtil.logMessage("draw start");
        long startTime = System.currentTimeMillis();
        // The full chain runs on every frame until cacheReady is set, whatever the strength, and
        // afterwards only while smoothDegree is positive.
        if (!cacheReady || smoothDegree > 0) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[PASS_BILATERAL_W]);
            // The first bilateral pass steps by (0, 4) on the raw input; the second steps by (4,
            // 0) on the first pass's texture, so the order matters.
            bilateralHorizontalPass.setStepOffset(0.0f, 4.0f);
            bilateralHorizontalPass.draw(textureId);

            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[PASS_BILATERAL_H]);
            bilateralVerticalPass.setStepOffset(4.0f, 0.0f);
            bilateralVerticalPass.draw(textures[PASS_BILATERAL_W]);

            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[PASS_CANNY]);
            cannyPass.draw(textureId);

            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[PASS_COMBINE]);
            super.draw(textureId);
            long spend = System.currentTimeMillis() - startTime;
            // 多次绘制过慢时改为直接输出原图
            if (spend > 50) {
                // The counter is compared before it grows, so the first eleven slow frames leave
                // cacheReady false and the twelfth (11 > 10) sets it.
                if (slowFrameCount++ > 10) {
                    cacheReady = true;
                }
            }
        } else {
            // Draws into the same combine framebuffer, so draw returns the same texture id on
            // either path.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[PASS_COMBINE]);
            combinePass.draw(textureId);
        }
        return textures[PASS_COMBINE];
    }

    @Override
    public void init() {
        super.init();
        bilateralHorizontalPass.init();
        bilateralVerticalPass.init();
        cannyPass.init();
        combinePass.init();
        loadSmoothDegree();
    }

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        bilateralHorizontalPass.onSizeChanged(width, height);
        bilateralVerticalPass.onSizeChanged(width, height);
        cannyPass.onSizeChanged(width, height);
        combinePass.onSizeChanged(width, height);
        // Only the first call allocates; later size changes reach the passes but keep the first
        // framebuffers.
        if (framebuffers == null) {
            initFramebuffers(width, height);
        }
    }

    @Override
    protected void bindTexture(int textureId) {
        super.bindTexture(textureId);
        // Same test as draw, so the extra samplers are only bound on the path that rendered the
        // pass textures.
        if (!cacheReady || smoothDegree > 0) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[PASS_BILATERAL_H]);
            GLES20.glUniform1i(bilateralTextureHandle, 3);

            GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[PASS_CANNY]);
            GLES20.glUniform1i(cannyTextureHandle, 4);
        }
    }

    /**
     * Levels 0 to 5 map to strengths 0.0, 0.3, 0.4, 0.5, 0.6 and 0.7; any other value leaves
     * smoothDegree unchanged.
     */
    public void setSkinLevel(int skinLevel) {
        if (skinLevel == skinLevel0) {
            smoothDegree = 0.0f;
        }else if(skinLevel == skinLevel1){
            smoothDegree = 0.3f;
        }else if(skinLevel == skinLevel2){
            smoothDegree = 0.4f;
        }else if(skinLevel == skinLevel3){
            smoothDegree = 0.5f;
        }else if(skinLevel == skinLevel4){
            smoothDegree = 0.6f;
        }else if(skinLevel == skinLevel5){
            smoothDegree = 0.7f;
        }
    }

    @Override
    protected void initLocations() {
        super.initLocations();
        bilateralTextureHandle = GLES20.glGetUniformLocation(program, "bilateralImageTexture");
        cannyTextureHandle = GLES20.glGetUniformLocation(program, "cannyImageTexture");
        smoothDegreeHandle = GLES20.glGetUniformLocation(program, "smoothDegree");
    }

    @Override
    protected void bindUniforms() {
        // Does not call super, so setRotation has no effect here: the matrix is always identity.
        Matrix.setIdentityM(mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);
        GLES20.glUniform1i(inputTextureHandle, 0);
        setFloat(smoothDegreeHandle, smoothDegree);
    }

    @Override
    public void onDestroy() {
        bilateralHorizontalPass.onDestroy();
        bilateralVerticalPass.onDestroy();
        cannyPass.onDestroy();
        combinePass.onDestroy();
    }
}
