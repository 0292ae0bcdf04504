/*
 * Runs the frag_bilateral shader and passes it a step size. Callers set the step in pixels, and
 * bindUniforms converts it to texture units on each frame.
 */
package com.cynotro.facear.filter;

import android.opengl.GLES20;

import com.cynotro.rokk.R;

import java.nio.FloatBuffer;

public class BilateralFilter2 extends GLImageFilter {

    private float stepX;
    private float stepY;

    private int singleStepOffsetLoc;

    public BilateralFilter2() {
        super(R.raw.no_filter_vertex, R.raw.frag_bilateral);
    }

    public void setStepOffset(float stepX, float stepY) {
        this.stepX = stepX;
        this.stepY = stepY;
    }

    @Override
    public void initLocations() {
        super.initLocations();

        singleStepOffsetLoc = GLES20.glGetUniformLocation(program, "singleStepOffset");
    }

    @Override
    protected void bindUniforms() {
        super.bindUniforms();

        // Pixel steps become texture-space offsets, e.g. stepX 2 over a 720-pixel width gives
        // about 0.0028. Both steps are 0 until setStepOffset is called.
        float[] values = {
                stepX / width,
                stepY / height
        };

        GLES20.glUniform2fv(singleStepOffsetLoc, 1, FloatBuffer.wrap(values));
    }
}
