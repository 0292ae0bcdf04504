/*
 * Draws one frame; the mode says whether the frame is for capture or for preview.
 */
package com.cynotro.rokk.tool.encode;

public interface FrameRenderer {

    int MODE_CAPTURE = 1;
    int MODE_PREVIEW = 2;

    void render(int mode);
}
