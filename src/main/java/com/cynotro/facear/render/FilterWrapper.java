/*
 * Holds a BeautyOptimizeFilter built from the application context and forwards each call to it.
 * setFilterType draws the given texture. destroy(true) deletes the GL program before dropping the
 * filter, while destroy(false) only drops the reference. After destroy, setFilterType and
 * setOption have no filter to call.
 */
package com.cynotro.facear.render;

import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.facear.filter.BeautyOptimizeFilter;

public class FilterWrapper {
	private BeautyOptimizeFilter filter;

	public FilterWrapper() {
		filter = new BeautyOptimizeFilter(AppContextHolder.getContext());
	}

	public void release() {
		if (filter != null) {
			filter.toggleSmooth();
		}
	}

	public void destroy(boolean onGLThread) {
		if (filter != null) {
			if (onGLThread) {
				filter.deleteProgram();
			}
			filter = null;
		}
	}

	public void setScale(float x, float y) {
		if (filter != null) {
			filter.updateAspectVertices(x, y);
		}
	}

	public void setFilterType(int texture) {
		filter.draw(texture);
	}

	public void setOption(int rotation, boolean mirrored) {
		filter.setRotation(rotation, mirrored);
	}

	public void setSize(int w, int h) {
		if (filter != null) {
			filter.onSizeChanged(w, h);
		}
	}
}
