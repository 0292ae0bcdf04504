package com.cynotro.facear.filter;

import android.opengl.GLES20;

import com.cynotro.rokk.R;

/**
 * Edge pass of the skin-smoothing filter: writes the Sobel gradient magnitude of the input's
 * luminance, so the combine pass keeps detail along edges.
 */
public class CannyPass extends GLImageFilter {

    private int texelSizeLoc;

    public CannyPass() {
        super(R.raw.no_filter_vertex, R.raw.frag_canny);
    }

    @Override
    protected void initLocations() {
        super.initLocations();
        texelSizeLoc = GLES20.glGetUniformLocation(program, "texelSize");
    }

    @Override
    protected void bindUniforms() {
        super.bindUniforms();
        setFloatVec2(texelSizeLoc, new float[]{1.0f / width, 1.0f / height});
    }
}
