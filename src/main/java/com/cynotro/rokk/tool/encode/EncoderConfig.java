/*
 * Holds the settings an encoder run needs: the output size, the output file, the EGL context to
 * share and the renderer that draws each frame. Callers fill the public fields or use the setters,
 * then check isValid before starting.
 */
package com.cynotro.rokk.tool.encode;

import android.opengl.EGLContext;
import android.text.TextUtils;

import com.cynotro.facear.gl.EglCore;

import java.io.File;

public class EncoderConfig {
    public int width;
    public int height;
    public File outputFile;
    public EGLContext eglContext;

    public EglCore faceFilter;

    public FrameRenderer renderer;

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setOutputPath(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            throw new RuntimeException("File name can't null");
        }
        // Keeps the existing File when the name already equals its absolute path; otherwise it
        // builds a new one.
        if (outputFile == null || !fileName.equals(outputFile.getAbsolutePath())) {
            outputFile = new File(fileName);
        }
    }

    public boolean isValid() {
        // faceFilter is not part of this check.
        return (null != eglContext && width > 0 && height > 0 && null != outputFile && renderer != null);
    }

    @Override
    public String toString() {
        return "EncoderConfig: w=" + width + ", " +
                "h=" + height + ", " +
                "OutputFile=" + outputFile + ", " +
                "ctxt=" + eglContext;
    }
}
