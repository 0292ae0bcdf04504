/*
 * Owns a dedicated Looper thread that holds the EGL core and drives a FaceRenderPipeline. The
 * constructor starts the thread, and run creates the handler and EglCore, then wakes callers
 * blocked in waitForLooper, so posting setters wait until the handler exists. setSurface must be
 * called before any frame renders: it makes the window surface current, initialises the pipeline
 * and creates the external texture and SurfaceTexture once. Each frame queued with pushFrame then
 * latches the texture, renders through the pipeline, swaps buffers and notifies the encoders and
 * the frame callback. Some setters call the pipeline directly on the caller's thread instead.
 */
package com.cynotro.facear.tracker;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.Surface;

import com.cynotro.common.config.DebugFlags;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.WeakHandler;
import com.cynotro.facear.gl.EglCore;
import com.cynotro.facear.gl.EglWindowSurface;
import com.cynotro.facear.gl.GlUtil;
import com.cynotro.facear.animation.ImageAnimation;
import com.cynotro.facear.filter.ImageFilterType;
import com.cynotro.facear.render.FaceRenderPipeline;
import com.cynotro.rokk.datatype.AnimationInfo;
import com.cynotro.rokk.datatype.FaceShapeInfo;
import com.cynotro.rokk.tool.cache.preference.RendererPreference;
import com.cynotro.rokk.tool.encode.FrameRenderer;
import com.cynotro.rokk.tool.encode.GifRecorder;
import com.cynotro.rokk.tool.encode.TextureMovieEncoder;
import com.cynotro.rokk.tool.encoder.util.FrameCallback;

/**
 * 人脸特效渲染线程
 */

public class RenderThread extends Thread {

    private static final int INVALID_ID = -1;

    private static final int MSG_SURFACE = 0;
    private static final int MSG_SIZE = 1;
    private static final int MSG_RELEASE = 2;
    private static final int MSG_FRAME = 3;
    private static final int MSG_FILTER = 4;
    private static final int MSG_INT_PARAM = 5;
    private static final int MSG_SHAPE = 6;
    private static final int MSG_INT_PARAM2 = 7;
    private static final int MSG_UNUSED = 8;
    private static final int MSG_STATE = 9;

    /**
     * 贴图器
     */
    private FaceRenderPipeline pipeline;

    /**
     * Created in run on this thread's Looper and null until then, which is why every posting
     * method first calls waitForLooper.
     */
    private WeakHandler handler;

    private EglCore eglCore;
    private EglWindowSurface windowSurface;
    private EGLContext eglContext;

    /**
     * Holds the surface replaced by the latest createWindowSurface, so that a later release
     * message frees the old surface and keeps the new one.
     */
    private EglWindowSurface previousWindowSurface;

    /**
     * Input external OES texture, created once and reused by every later surface.
     */
    private int textureId = INVALID_ID;

    private SurfaceTexture surfaceTexture;
    private SurfaceTextureListener textureListener;
    private FaceTrackerManager.RenderCallback frameCallback;

    /**
     * Monitor guarding looperReady between posting callers and run.
     */
    private final Object lock = new Object();

    /**
     * Width-to-height ratio applied at the next size message. Any value not above zero means the
     * requested height is used as given.
     */
    private float aspectRatio = -1.f;
    private int viewWidth;
    private int viewHeight;
    private boolean looperReady = false;
    /**
     * Set once a window surface is current and cleared by releaseGL. Frames handled while it is
     * false are dropped.
     */
    private boolean glReady = false;
    private boolean timestampEnabled = false;
    private boolean gifCaptureEnabled = false;

    public RenderThread(Context context) {
        pipeline = new FaceRenderPipeline(context);

        // Starts the thread at once, so run may still be preparing the Looper when the constructor
        // returns.
        start();
    }

    /**
     * Runs on the render thread for every posted message, so all surface, sizing and frame GL work
     * happens on the thread that owns the EGL context.
     */
    private Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SURFACE:
                    // 创建surface
                    Surface surface = (Surface) msg.obj;
                    createWindowSurface(surface);
                    break;

                case MSG_SIZE:
                    // 更新画布尺寸
                    int width = msg.arg1;
                    int height = msg.arg2;
                    updateViewport(width, height);
                    break;

                case MSG_RELEASE:
                    // 释放surface
                    releaseWindowSurface();
                    break;

                case MSG_FRAME:
                    byte[] data = (byte[]) msg.obj;
                    try {
                        processFrame(data);
                    } catch (Throwable e) {
                        // The error is logged and rethrown only when DebugFlags.debugEnabled is
                        // set. Otherwise the frame is skipped and nothing is reported.
                        if (DebugFlags.debugEnabled) {
                            Logger.logException(e);

                            throw e;
                        }
                    }
                    // Frames queued while this one was rendering are discarded, so a slow frame
                    // never builds a backlog. Only frames posted after this point get drawn.
                    handler.removeMessages(MSG_FRAME);
                    break;

                case MSG_FILTER:
                    ImageFilterType filterType = (ImageFilterType) msg.obj;
                    pipeline.setFilterType(filterType);
                    break;

                case MSG_INT_PARAM:
                    int param = (int) msg.obj;
                    pipeline.setBeautyLevel(param);
                    break;

                case MSG_SHAPE:
                    FaceShapeInfo shapeInfo = (FaceShapeInfo) msg.obj;
                    // The pipeline receives the shape together with the stored default
                    // beauty-shape value.
                    int currentFaceData = RendererPreference.getDefaultBeautyShape();

                    pipeline.setFaceShape(shapeInfo, currentFaceData);
                    break;

                case MSG_INT_PARAM2:
                    int personIndex = (int) msg.obj;
                    pipeline.setFaceShape(null, personIndex);
                    break;

                case MSG_STATE:
                    ImageAnimation imageAnimation = (ImageAnimation) msg.obj;
                    pipeline.setStickerListener(imageAnimation);
                    break;

                default:
                    break;
            }

            return true;
        }
    };

    /**
     * 更新画布尺寸
     *
     * @param width  画布宽度
     * @param height 画布高度
     */
    private void updateViewport(int width, int height) {
        Logger.logDebug("width=" + width + "; height=" + height);

        this.viewWidth = width;
        // A positive ratio overrides the requested height: width 1080 with ratio 0.75 gives a
        // height of 1440.
        if (aspectRatio > 0) {
            viewHeight = (int) ((float) width / aspectRatio);
        } else {
            viewHeight = height;
        }

        // processFrame re-applies this stored size on every frame.
        GLES20.glViewport(0, 0, viewWidth, viewHeight);

        pipeline.setSurfaceSize(viewWidth, viewHeight);
    }

    /**
     * 创建用于渲染的Surface
     */
    private void createWindowSurface(Surface surface) {
        // The old surface is kept here rather than released, so releaseWindowSurface can free it
        // later.
        if (windowSurface != null) {
            previousWindowSurface = windowSurface;
        }

        windowSurface = new EglWindowSurface(eglCore, surface, false);
        Logger.logDebug("create=" + windowSurface);
        // Must be current before bindTexture, because pipeline init and texture generation issue
        // GL calls on this context.
        windowSurface.makeCurrent();

        bindTexture();

        // Captured for the frame callback, which receives it with each rendered texture.
        eglContext = EGL14.eglGetCurrentContext();

        glReady = true;
    }

    private void processFrame(byte[] data) {
        // Skips frames until a surface exists, and again after releaseGL.
        if (!glReady) {
            return;
        }

        System.currentTimeMillis();

        try {
            // Latches the newest image into the OES texture. If that throws, the frame is skipped
            // without drawing.
            surfaceTexture.updateTexImage();
        } catch (Throwable e) {
            return;
        }

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glViewport(0, 0, viewWidth, viewHeight);

        // This local id is the pipeline's output texture, which the callback receives, while the
        // field still names the input texture.
        int textureId = pipeline.renderFrame(this.textureId, data);

        if (windowSurface != null) {
            windowSurface.swapBuffers();
        }

        // Passes the SurfaceTexture timestamp of the latched image to the encoder after the buffer
        // swap.
        if (timestampEnabled) {
            TextureMovieEncoder.getInstance().onFrameTimestamp(surfaceTexture.getTimestamp());
        }

        if (gifCaptureEnabled) {
            GifRecorder.getInstance().captureFrame();
        }

        if (frameCallback != null) {
            frameCallback.onFrameRendered(textureId, eglContext, pipeline.hasFaceData());
        }
    }

    private void waitForLooper() {
        synchronized (lock) {
            // Blocks the caller only until run sets looperReady, and returns immediately after
            // that. An interrupt is only logged.
            if (!looperReady) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    Logger.logException(e);
                }
            }
        }
    }

    /**
     * This and the other direct pipeline calls run on the caller's thread, not through the message
     * queue.
     */
    public void resetMask() {
        pipeline.resetMask();
    }

    public void disableAnimation() {
        pipeline.disableAnimation();
    }

    public void clearStickers() {
        pipeline.clearStickers();
    }

    public void enableAnimation() {
        pipeline.enableAnimation();
    }

    /**
     * Takes effect at the next size message, not immediately.
     */
    public void setAspectRatio(float ratio) {
        this.aspectRatio = ratio;
    }

    public void setViewSize(int width, int height) {
        Logger.logDebug("width=" + width + "; height=" + height);

        waitForLooper();

        handler.obtainMessage(MSG_SIZE, width, height).sendToTarget();
    }

    private void createTexture() {
        // Runs only the first time, so later surfaces reuse the same SurfaceTexture and the
        // listener is told only once. A listener set after that point is never called.
        if (textureId == INVALID_ID) {
            textureId = GlUtil.generateTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
            surfaceTexture = new SurfaceTexture(textureId);

            if (textureListener != null) {
                textureListener.onTextureReady(surfaceTexture);
            }
        }
    }

    private void bindTexture() {
        // Pipeline init runs for every new surface, while the texture is created only once.
        pipeline.init();

        Logger.logDebug("surface");

        createTexture();
    }

    public void setSurface(Surface surface) {
        waitForLooper();

        handler.obtainMessage(MSG_SURFACE, surface).sendToTarget();
    }

    private void releaseWindowSurface() {
        // After a surface swap, the older surface is released first and the current one stays. The
        // current surface is released only when no older one is waiting.
        if (previousWindowSurface != null) {
            Logger.logDebug("release=" + previousWindowSurface);
            previousWindowSurface.release();
            previousWindowSurface = null;
        } else {
            Logger.logDebug("release=" + windowSurface);
            if (windowSurface != null) {
                windowSurface.release();
                windowSurface = null;
            }
        }
    }

    public void setSnapshotCallback(FrameCallback callback) {
        pipeline.setSnapshotCallback(callback);
    }

    public void setTextureListener(SurfaceTextureListener listener) {
        textureListener = listener;
    }

    public void addAnimation(ImageAnimation animation) {
        pipeline.setMaskListener(animation);
    }

    public void setTrackingInfo(FaceTrackResult trackingInfo) {
        pipeline.onTrackResult(trackingInfo);
    }

    public void addDynamicSticker(AnimationInfo stickerInfo) {
        pipeline.setAnimation(stickerInfo);
    }

    public void addSticker(ImageAnimation animation) {
        pipeline.setStickerListener(animation);
    }

    public void addModelSticker(AnimationInfo stickerInfo) {
        pipeline.addStickerAnimation(stickerInfo);
    }

    public void addFaceTrackListener(OnFaceTrackListener faceTrackListener) {
        pipeline.setFaceTrackListener(faceTrackListener);
    }

    public void releaseRender() {
        waitForLooper();

        handler.obtainMessage(MSG_RELEASE).sendToTarget();
    }

    public void pushFrame(byte[] frameData) {
        waitForLooper();

        // Carries the frame buffer as obj. Frames still queued when an earlier one finishes are
        // dropped by the handler.
        Message message = handler.obtainMessage(MSG_FRAME);
        message.obj = frameData;
        handler.sendMessage(message);
    }

    public void requestSnapshot(boolean requested) {
        pipeline.requestSnapshot(requested);
    }

    public void setFilterType(@NonNull ImageFilterType filterType) {
        waitForLooper();

        handler.obtainMessage(MSG_FILTER, filterType).sendToTarget();
    }

    public void setIntParam(int value) {
        waitForLooper();

        handler.obtainMessage(MSG_INT_PARAM, value).sendToTarget();
    }

    public void setShapeInfo(FaceShapeInfo shapeInfo) {
        waitForLooper();

        handler.obtainMessage(MSG_SHAPE, shapeInfo).sendToTarget();
    }

    public void setFaceParam(int value) {
        waitForLooper();

        handler.obtainMessage(MSG_INT_PARAM2, value).sendToTarget();
    }

    public void setCallback(FaceTrackerManager.RenderCallback frameCallback) {
        this.frameCallback = frameCallback;
    }

    public void setTimestampEnabled(boolean enabled) {
        // This and setGifCaptureEnabled both write the pipeline's mirrored flag, so whichever is
        // called last decides it.
        timestampEnabled = enabled;
        pipeline.setMirrored(enabled);
    }

    public void setGifCaptureEnabled(boolean enabled) {
        gifCaptureEnabled = enabled;
        pipeline.setMirrored(enabled);
    }

    public FrameRenderer getFrameRenderer() {
        return pipeline.getSnapshotCallback();
    }

    public void setUseFaceData(boolean enabled) {
        pipeline.setUseFaceData(enabled);
    }

    public void quitLooper() {
        // On API 18 and later, quitSafely lets messages already due run before the loop stops.
        // Once the loop stops, run releases the pipeline and the EglCore.
        handlerCallback = null;

        Looper looper = handler.getLooper();
        if (looper != null) {
            if (Build.VERSION.SDK_INT >= 18) {
                looper.quitSafely();
            } else {
                looper.quit();
            }
        }

        textureListener = null;
    }

    public synchronized void releaseGL() {
        Logger.logDebug("releaseGL");

        try {
            // Cleared first so that any frame handled afterwards returns early instead of drawing
            // to a released surface.
            glReady = false;

            if (windowSurface != null) {
                windowSurface.releaseEglSurface();
                windowSurface = null;
            }

            if (eglCore != null) {
                eglCore.makeNothingCurrent();
            }

            pipeline.markReleased();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public EGLContext getEglContext() {
        return eglContext;
    }

    public EglCore getEglCore() {
        return eglCore;
    }

    @Override
    public void run() {
        Looper.prepare();

        // The handler and EglCore must exist before looperReady is set, because woken callers post
        // through the handler immediately.
        handler = new WeakHandler(handlerCallback, Looper.myLooper());
        eglCore = new EglCore(null, 1);

        synchronized (lock) {
            looperReady = true;
            lock.notifyAll();
        }

        Logger.logDebug("render looper started");
        Looper.loop();
        Logger.logDebug("render looper quit");

        // Reached only after the loop ends. The pipeline is destroyed first, then the EglCore
        // created on this thread.
        pipeline.markReleased();
        pipeline.destroy();

        eglCore.release();

        synchronized (lock) {
            looperReady = false;
        }
    }
}
