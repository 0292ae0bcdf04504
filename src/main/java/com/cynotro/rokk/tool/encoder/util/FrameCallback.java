/*
 * Receives one frame's pixel buffer together with its width and height.
 */
package com.cynotro.rokk.tool.encoder.util;

import java.nio.ByteBuffer;

public interface FrameCallback {

    void onFrame(ByteBuffer buffer, int width, int height);
}
