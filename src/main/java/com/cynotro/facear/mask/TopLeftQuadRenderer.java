/*
 * Draws a thin quad near the top-left corner of clip space, using a matrix that turns it 180
 * degrees.
 */
package com.cynotro.facear.mask;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.cynotro.facear.render.GlBaseFilter;

public class TopLeftQuadRenderer extends GlBaseFilter {
    protected float[] flipMatrix = new float[16];

    public TopLeftQuadRenderer(Context context) {
        super(context);
    }

    public void setSize(int w, int h) {
        // Only the first call with a positive height takes effect; later resizes are ignored.
        if (this.outputHeight <= 0) {
            this.outputWidth = w;
            this.outputHeight = h;
            // 左上角小矩形的顶点坐标
            this.vertexCoords = new float[]{-0.95F, 0.92F, 0.0F, -0.45F, 0.92F, 0.0F, -0.95F, 0.985F, 0.0F, -0.45F, 0.985F, 0.0F};
            this.createVertexCoordBuffer();
        }
    }

    @Override
    protected void setInputTextureUnit() {
        // Two 180° turns, first about X and then about Y, together negate x and y. The base
        // version is not called.
        Matrix.setIdentityM(this.flipMatrix, 0);
        Matrix.rotateM(this.flipMatrix, 0, 180.0F, 1.0F, 0.0F, 0.0F);
        Matrix.rotateM(this.flipMatrix, 0, 180.0F, 0.0F, 1.0F, 0.0F);
        GLES20.glUniformMatrix4fv(this.vertexMatrixLocation, 1, false, this.flipMatrix, 0);
    }
}
