/*
 * Opens one EGL display connection and creates one GLES 2 context in the constructor, then acts as
 * the handle through which window surfaces are created, made current, swapped, stamped and
 * destroyed against that display. Every surface uses the single config chosen there, so the
 * recordable flag given at construction holds for each surface the core makes. release() tears
 * down the context and the display, after which the surface calls have no display to work on.
 */
package com.cynotro.facear.gl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;

import com.cynotro.common.debug.Logger;

/**
 * EGL display, config and GLES 2 context. Window surfaces made on it (EglWindowSurface) are made
 * current through it. FLAG_RECORDABLE picks a config a MediaCodec input surface accepts.
 */
public class EglCore {

    public static final int FLAG_RECORDABLE = 1;

    /**
     * Used as a config attribute key only when FLAG_RECORDABLE is set.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLContext context = EGL14.EGL_NO_CONTEXT;
    private EGLConfig config;

    /**
     * @param sharedContext context to share textures with, or null for none
     */
    public EglCore(EGLContext sharedContext, int flags) {
        if (sharedContext == null) {
            // EGL expects EGL_NO_CONTEXT, not null, to mean no sharing.
            sharedContext = EGL14.EGL_NO_CONTEXT;
        }
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (display == EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException("unable to get EGL14 display");
        }
        int[] version = new int[2];
        // EGL writes the major and minor version into slots 0 and 1; neither is read afterwards.
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            throw new RuntimeException("unable to initialize EGL14");
        }

        // When FLAG_RECORDABLE is clear the pair becomes EGL_NONE, 1, and EGL stops reading at
        // that EGL_NONE, so the list ends there.
        int[] attribList = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_DEPTH_SIZE, 16,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                (flags & FLAG_RECORDABLE) != 0 ? EGL_RECORDABLE_ANDROID : EGL14.EGL_NONE, 1,
                EGL14.EGL_NONE
        };
        // Only one matching config is asked for, and that first match is used.
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        if (!EGL14.eglChooseConfig(display, attribList, 0, configs, 0, configs.length, numConfigs, 0)
                || numConfigs[0] <= 0) {
            throw new RuntimeException("unable to find an EGL config");
        }
        config = configs[0];

        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        context = EGL14.eglCreateContext(display, config, sharedContext, contextAttribs, 0);
        // Errors from creating the context are logged here, not thrown.
        checkEglError("eglCreateContext");
    }

    public EGLSurface createWindowSurface(Object surface) {
        int[] surfaceAttribs = {EGL14.EGL_NONE};
        EGLSurface eglSurface = EGL14.eglCreateWindowSurface(display, config, surface, surfaceAttribs, 0);
        checkEglError("eglCreateWindowSurface");
        if (eglSurface == null) {
            throw new RuntimeException("window surface was null");
        }
        return eglSurface;
    }

    public void makeCurrent(EGLSurface eglSurface) {
        // The same surface serves for both drawing and reading.
        if (!EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    public void makeNothingCurrent() {
        // Detaches the context and any surface from the calling thread without destroying them.
        if (!EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    public boolean swapBuffers(EGLSurface eglSurface) {
        // Returns EGL's result instead of throwing, so callers check it.
        return EGL14.eglSwapBuffers(display, eglSurface);
    }

    /**
     * Stamps the next buffer swapped on the surface; the encoder takes it as the frame time.
     */
    public void setPresentationTime(EGLSurface eglSurface, long nsecs) {
        EGLExt.eglPresentationTimeANDROID(display, eglSurface, nsecs);
    }

    public void releaseSurface(EGLSurface eglSurface) {
        EGL14.eglDestroySurface(display, eglSurface);
    }

    /**
     * Frees the context and the display connection; the core can't be used afterwards.
     */
    public void release() {
        // After the first call the display is EGL_NO_DISPLAY, so a second release does nothing.
        if (display != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroyContext(display, context);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(display);
        }
        display = EGL14.EGL_NO_DISPLAY;
        context = EGL14.EGL_NO_CONTEXT;
        config = null;
    }

    private void checkEglError(String msg) {
        int error = EGL14.eglGetError();
        // Logs only; the caller carries on either way.
        if (error != EGL14.EGL_SUCCESS) {
            Logger.logError(msg + ": EGL error 0x" + Integer.toHexString(error));
        }
    }
}
