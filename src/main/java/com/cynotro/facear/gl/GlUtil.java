/*
 * Static helpers that the GL code calls while a context is current: shader programs are built from
 * source text read from raw resources, textures are created with fixed sampling and can be filled
 * from an asset bitmap, and arrays are copied into direct native-order buffers that GL can read.
 * Failures go to Logger and come back as 0 or null instead of exceptions, so callers check the
 * returned id or string. The several buffer methods with different names all end in the same two
 * copies.
 */
package com.cynotro.facear.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.AppContextHolder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * GL helpers shared by the filters and renderers: programs from raw shader resources, textures
 * from assets, and direct buffers in native byte order. GL calls need a current context.
 */
public class GlUtil {

    /**
     * An external (camera) or 2D texture with linear filtering and edges clamped.
     */
    public static int generateTexture(int target) {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(target, ids[0]);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Leaves the target unbound, so callers bind the texture again before use, as loadTexture
        // does.
        GLES20.glBindTexture(target, 0);
        return ids[0];
    }

    public static int createProgram(Context context, int vertexRawRes, int fragmentRawRes) {
        // A resource that can't be read gives a null source, which loadShader turns into 0, so
        // this returns 0 too.
        return createProgram(readRawResource(context, vertexRawRes), readRawResource(context, fragmentRawRes));
    }

    /**
     * Returns 0 when a shader does not compile or the program does not link.
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        if (vertexShader == 0) {
            return 0;
        }
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (fragmentShader == 0) {
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // The shaders stay attached to the program until it is deleted.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        // The shaders are already flagged for deletion, so deleting the program on a failed link
        // frees them as well.
        if (status[0] != GLES20.GL_TRUE) {
            Logger.logError("link program: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        // A null source comes from a raw resource that could not be read.
        if (source == null) {
            return 0;
        }
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // A status of 0 is GL_FALSE, a failed compile; the log is read before the shader is
        // deleted.
        if (status[0] == 0) {
            Logger.logError("compile shader " + type + ": " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    public static FloatBuffer createBuffer(float[] data) {
        FloatBuffer buffer = allocateFloatBuffer(data.length);
        buffer.put(data);
        // Rewinds so GL reads from the first value.
        buffer.position(0);
        return buffer;
    }

    public static ShortBuffer createBuffer(short[] data) {
        // Two bytes per short, in native order so GL reads the values as written.
        ShortBuffer buffer = ByteBuffer.allocateDirect(data.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        buffer.put(data);
        buffer.position(0);
        return buffer;
    }

    public static FloatBuffer createFloatBuffer(float[] data) {
        // Calls createBuffer; this and the next three methods differ from it only in name.
        return createBuffer(data);
    }

    public static ShortBuffer createShortBuffer(short[] data) {
        return createBuffer(data);
    }

    public static FloatBuffer toFloatBuffer(float[] data) {
        return createBuffer(data);
    }

    public static ShortBuffer toShortBuffer(short[] data) {
        return createBuffer(data);
    }

    /**
     * A direct buffer with room for the given number of floats.
     */
    public static FloatBuffer allocateFloatBuffer(int floats) {
        // Four bytes per float, so 100 floats take 400 bytes; the buffer is empty with its
        // position at 0.
        return ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    /**
     * Uploads an asset image to a new 2D texture; returns 0 when the asset can't be decoded.
     */
    public static int loadTexture(Context context, String assetPath) {
        Bitmap bitmap = null;
        // The stream is closed on every path; an IOException is logged and leaves bitmap null.
        try (InputStream in = context.getAssets().open(assetPath)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Logger.logException(e);
        }
        if (bitmap == null) {
            Logger.logError("texture not decoded: " + assetPath);
            return 0;
        }
        int texture = generateTexture(GLES20.GL_TEXTURE_2D);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // Uploads level 0 only, with no mipmaps, which matches the linear minifying filter set in
        // generateTexture.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // The pixels are in GL now, so the bitmap's memory is freed at once.
        bitmap.recycle();
        return texture;
    }

    public static String readRawResource(int rawRes) {
        // Uses the app-wide context from AppContextHolder, so callers need not pass one.
        return readRawResource(AppContextHolder.getContext(), rawRes);
    }

    private static String readRawResource(Context context, int rawRes) {
        try (InputStream in = context.getResources().openRawResource(rawRes)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // The bytes are decoded as UTF-8; any failure while reading logs and returns null.
            return out.toString("UTF-8");
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }

    /**
     * Logs the pending GL error, if any, with the given step.
     */
    public static void checkGlError(String step) {
        // glGetError returns one pending error flag per call, so any others stay pending for the
        // next check.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Logger.logError(step + ": glError 0x" + Integer.toHexString(error));
        }
    }

    public static void logMessage(String msg) {
        // Logs the text only when a GL error is pending, with that error's code.
        checkGlError(msg);
    }
}
