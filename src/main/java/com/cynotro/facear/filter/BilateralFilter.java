/*
 * Runs a single bilateral shader pass at a fixed strength of 1.0.
 */
package com.cynotro.facear.filter;

import android.opengl.GLES20;

import com.cynotro.rokk.R;

public class BilateralFilter extends GLImageFilter {

    private int singleStepOffsetHandle;

    private int beautyLevelHandle;

    public BilateralFilter() {
        super(R.raw.no_filter_vertex, R.raw.frag_bilateral);
    }

    @Override
    public void initLocations() {
        super.initLocations();
        singleStepOffsetHandle =  GLES20.glGetUniformLocation(getProgram(), "singleStepOffset");
        beautyLevelHandle = GLES20.glGetUniformLocation(getProgram(), "beautyLevel");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
    }

    @Override
    protected void bindUniforms() {
        super.bindUniforms();
        // Step is two texels per axis of the onSizeChanged size: 720 × 1280 gives about (0.00278,
        // 0.00156); before any size is set, 2/0 yields Infinity.
        setFloatVec2(singleStepOffsetHandle, new float[] {2.0f/width, 2.0f/height});
        setFloat(beautyLevelHandle, 1.0f);
    }
}
