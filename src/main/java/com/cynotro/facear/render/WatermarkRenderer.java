/*
 * Draws one bitmap through a TopLeftQuadRenderer. setWatermark supplies the bitmap and setViewSize
 * the target size. render uses none of the state inherited from FaceEffectManager.
 */
package com.cynotro.facear.render;

import android.content.Context;
import android.graphics.Bitmap;

import com.cynotro.facear.mask.TopLeftQuadRenderer;

public class WatermarkRenderer extends FaceEffectManager {
	private TopLeftQuadRenderer watermark;

	public WatermarkRenderer(Context context) {
		watermark = new TopLeftQuadRenderer(context);
	}

	public void setWatermark(Bitmap bitmap) {
		watermark.setInputBitmap(bitmap);
	}

	@Override
	public void render() {
		watermark.draw();
	}

	public void setViewSize(final int w, final int h) {
		watermark.setSize(w, h);
	}

}
