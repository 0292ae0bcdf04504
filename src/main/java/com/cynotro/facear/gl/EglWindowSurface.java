package com.cynotro.facear.gl;

import android.opengl.EGLSurface;
import android.view.Surface;

/**
 * An EGL window surface over an Android Surface (the preview's or an encoder's input surface).
 */
public class EglWindowSurface {

    private EglCore eglCore;
    private EGLSurface eglSurface;
    private Surface surface;
    private boolean releaseSurface;

    /**
     * @param releaseSurface whether release() also releases the Surface
     */
    public EglWindowSurface(EglCore eglCore, Surface surface, boolean releaseSurface) {
        if (surface == null) {
            throw new IllegalArgumentException("no surface to draw on");
        }
        this.eglCore = eglCore;
        this.surface = surface;
        this.releaseSurface = releaseSurface;
        eglSurface = eglCore.createWindowSurface(surface);
    }

    public void makeCurrent() {
        eglCore.makeCurrent(eglSurface);
    }

    public boolean swapBuffers() {
        return eglCore.swapBuffers(eglSurface);
    }

    public void setPresentationTime(long nsecs) {
        eglCore.setPresentationTime(eglSurface, nsecs);
    }

    /**
     * Frees the EGL surface only; the Surface stays for recreate().
     */
    public void releaseEglSurface() {
        if (eglSurface != null) {
            eglCore.releaseSurface(eglSurface);
            eglSurface = null;
        }
    }

    public void release() {
        releaseEglSurface();
        if (surface != null) {
            if (releaseSurface) {
                surface.release();
            }
            surface = null;
        }
    }

    /**
     * Makes the EGL surface again on a new core, over the same Surface. Call releaseEglSurface or
     * release on the old core's surface first.
     */
    public void recreate(EglCore newEglCore) {
        if (surface == null) {
            throw new IllegalStateException("surface was released");
        }
        eglCore = newEglCore;
        eglSurface = eglCore.createWindowSurface(surface);
    }
}
