/*
 * Pass-through program that draws a texture over the whole viewport using full-screen vertices,
 * standard texture coordinates and an identity MVP matrix. FaceRenderPipeline uses it for
 * snapshots and for FrameRenderer type 2.
 */
package com.cynotro.facear.render;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.cynotro.facear.filter.FilterGeometry;
import com.cynotro.facear.filter.GLImageFilter;
import com.cynotro.facear.gl.GlUtil;
import com.cynotro.rokk.R;

public class PrimaryPassRenderer extends GLImageFilter {
    public PrimaryPassRenderer() {
        super(R.raw.no_filter_vertex, R.raw.frag_no_filter);
    }

    @Override
    protected void initBuffers() {
        indexBuffer = GlUtil.createBuffer(indices);
        vertexBuffer = GlUtil.createBuffer(FilterGeometry.VERTICES_FULL);
        texCoordBuffer = GlUtil.createBuffer(FilterGeometry.TEX_STANDARD);
        createBuffers();
    }

    @Override
    protected void initLocations() {
        super.initLocations();
    }

    @Override
    protected void bindUniforms() {
        // The matrix is reset on each draw, so any orientation comes only from the vertex
        // geometry.
        Matrix.setIdentityM(mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);
    }
}
