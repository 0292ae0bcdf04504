/*
 * Receives the SurfaceTexture built on the new external OES texture.
 */
package com.cynotro.facear.tracker;

import android.graphics.SurfaceTexture;

/**
 * SurfaceTexture生成回调
 */

public interface SurfaceTextureListener {

    void onTextureReady(SurfaceTexture surfaceTexture);

}
