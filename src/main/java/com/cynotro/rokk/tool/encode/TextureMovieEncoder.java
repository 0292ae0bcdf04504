/*
 * Records GL-rendered frames and audio to a file on a dedicated Looper thread owned by a single
 * shared instance. startRecording starts the thread and waits under mSyncObject until run() has
 * created mHandler and set mReady, then posts the config. On that thread, setupEncoder builds a
 * MediaMuxerWrapper with video and audio encoders, plus an EglCore that shares the caller's EGL
 * context and a window surface on the video encoder's input surface. Each onFrameAvailable call
 * posts a timestamp, and the frame is drawn by the config's FrameRenderer and swapped into the
 * encoder. stopRecording posts stop and then quit; the FinishListener fires from the video
 * encoder's onStopped, or directly when setup failed.
 */
package com.cynotro.rokk.tool.encode;

import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cynotro.common.debug.Logger;
import com.cynotro.facear.gl.EglCore;
import com.cynotro.facear.gl.EglWindowSurface;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class TextureMovieEncoder implements Runnable {

    private static final String TAG = "TextureMovieEncoder";

    /**
     * Values of Message.what dispatched by EncoderHandler.handleMessage; any other value makes it
     * throw.
     */
    private static final int MSG_START_RECORDING        = 0;

    private static final int MSG_STOP_RECORDING         = 1;

    private static final int MSG_PAUSE_RECORDING        = 2;

    private static final int MSG_RESUME_RECORDING       = 3;

    private static final int MSG_FRAME_AVAILABLE        = 4;

    private static final int MSG_SHARED_CONTEXT_UPDATED = 5;

    private static final int MSG_QUIT                   = 6;

    /**
     * Volatile so the unlocked first check in getInstance sees a fully built instance.
     */
    private static volatile TextureMovieEncoder sInstance;

    /**
     * Created by run() on the encoder thread and cleared when its looper exits; callers read it
     * only after waiting for mReady.
     */
    private volatile EncoderHandler mHandler;

    /**
     * Guards mRecording, mReady and mHandler; startRecording and stopRecording wait on it until
     * run() calls notify.
     */
    private final Object mSyncObject = new Object();

    private EncoderConfig mConfig;

    /**
     * Written by stopRecording on the caller's thread before the stop message is posted, and read
     * on the encoder thread.
     */
    private FinishListener mFinishListener;

    /**
     * True from startRecording until the encoder thread leaves its loop; it blocks a second thread
     * from starting.
     */
    private boolean mRecording;

    private boolean mReady;

    /**
     * Muxer that owns both the video and audio encoders; null when idle or after setup failed,
     * which every handler checks.
     */
    private MediaMuxerWrapper mVideoEncoder;

    private EglCore mEglCore;

    private EglWindowSurface mWindowSurface;

    private FrameRenderer mRenderer;

    private TextureMovieEncoder() {

    }

    public static TextureMovieEncoder getInstance() {
        if (sInstance == null) {
            synchronized (TextureMovieEncoder.class) {
                if (sInstance == null) {
                    sInstance = new TextureMovieEncoder();
                }
            }
        }
        return sInstance;
    }

    /**
     * Rebuilds the EGL core on a new shared context and recreates the window surface on it. It
     * expects both EGL objects from a running recording, and it releases the surface before the
     * core it depends on.
     */
    private void handleSharedContextUpdated(EGLContext sharedContext) {

        Logger.logDebug("handleUpdatedSharedContext " + sharedContext);

        mWindowSurface.release();
        mEglCore.release();

        mEglCore = new EglCore(sharedContext, 1);
        mWindowSurface.recreate(mEglCore);
        mWindowSurface.makeCurrent();
    }

    /**
     * frameAvailableSoon tells the video encoder that input is coming. The renderer then draws
     * into a viewport of the configured size, and swapBuffers submits the frame to the encoder's
     * input surface.
     */
    private void handleFrameAvailable(long timestamp) {

        if (mVideoEncoder != null) {

            mVideoEncoder.getVideoEncoder().frameAvailableSoon();

            if (mRenderer != null) {
                GLES20.glViewport(0, 0, mConfig.width, mConfig.height);
                GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);

                mRenderer.render(1);
            }

            // The presentation time must be set before swapBuffers, because the swap hands the
            // frame to the encoder together with its timestamp.
            mWindowSurface.setPresentationTime(timestamp);
            mWindowSurface.swapBuffers();
        }
    }

    private void handleStartRecording(EncoderConfig config) {

        Logger.logDebug("handleStartRecording " + config);
        setupEncoder(config);
    }

    private void setupEncoder(EncoderConfig config) {

        EGLContext sharedEglContext = config.eglContext;
        int width = config.width;
        int height = config.height;
        File outputFile = config.outputFile;

        // The renderer and config are kept for handleFrameAvailable, which uses them for every
        // frame.
        mRenderer = config.renderer;
        mConfig = config;

        // 创建录制过程的 Listener
        MediaEncoder.MediaEncoderListener encodeListener = new MediaEncoder.MediaEncoderListener() {

            @Override
            public void onPrepared(MediaEncoder encoder) {
            }

            // Only the video encoder gets this listener (the audio encoder gets null), so its stop
            // alone triggers onFinish.
            @Override
            public void onStopped(MediaEncoder encoder) {
                if (mFinishListener != null) {
                    mFinishListener.onFinish();
                }
            }
        };

        try {

            // 创建 MediaMuxer
            mVideoEncoder = new MediaMuxerWrapper(outputFile.getAbsolutePath());

            // 创建视频的录制类，并添加到 Muxer 中
            new MediaVideoEncoder(mVideoEncoder, encodeListener, width, height);

            // 创建声音的录制，并添加到 Muxer 中
            new MediaAudioEncoder(mVideoEncoder, null);

            // The EGL setup below happens only after prepare() and startRecording() succeed, and
            // it draws into the video encoder's input surface.
            mVideoEncoder.prepare();
            mVideoEncoder.startRecording();

            // 创建一个 EglCore，绑定到 GL 环境上
            mEglCore = new EglCore(sharedEglContext, 1);

            // 创建一个 EGL window surface
            mWindowSurface = new EglWindowSurface(mEglCore, ((MediaVideoEncoder) mVideoEncoder.getVideoEncoder()).getInputSurface(), true);
            mWindowSurface.makeCurrent();

        } catch (IOException ioe) {
            // Nothing is recorded: the encoder is dropped, and stopRecording reports the end.
            Logger.logException(ioe);
            releaseEncoder();
        }
    }

    private void handleStopRecording() {

        Logger.logDebug("handleStopRecording");
        if (mVideoEncoder == null && mFinishListener != null) {
            // Setup failed, so no encoder will report its stop.
            mFinishListener.onFinish();
        }
        // When an encoder exists, stopRecording on it leads to onStopped, which calls the finish
        // listener.
        releaseEncoder();
    }

    /**
     * Runs on the encoder thread; it does nothing if setup failed or recording already stopped.
     */
    private void handlePauseRecording() {

        if (mVideoEncoder != null) {
            mVideoEncoder.setPaused(true);
        }
    }

    private void handleResumeRecording() {

        if (mVideoEncoder != null) {
            mVideoEncoder.setPaused(false);
        }
    }

    /**
     * Stops the muxer first, then releases the surface before the core it was made from. Each step
     * is skipped once its field is null, so a second call does nothing.
     */
    private void releaseEncoder() {

        if (mVideoEncoder != null) {
            mVideoEncoder.stopRecording();
            mVideoEncoder = null;
        }

        if (mWindowSurface != null) {
            mWindowSurface.release();
            mWindowSurface = null;
        }

        if (mEglCore != null) {
            mEglCore.release();
            mEglCore = null;
        }
    }

    /**
     * Called from the rendering thread. Only timestampNanos is used; textureId, rotation and flipY
     * are ignored. Frames are dropped until the encoder thread is ready, and the handler is copied
     * under the lock so it can be used outside it.
     */
    public void onFrameAvailable(int textureId, long timestampNanos, int rotation, int flipY) {

        EncoderHandler handler;
        synchronized (mSyncObject) {
            if (!mReady) return;
            handler = mHandler;
        }

        if (timestampNanos == 0) {
            Logger.logWarning("HEY: got SurfaceTexture with timestamp of zero");
            return;
        }

        // Removing a still-queued frame means only the newest timestamp is drawn when the encoder
        // thread falls behind.
        handler.removeMessages(MSG_FRAME_AVAILABLE);

        // the 64-bit timestamp is split into the two int arguments of the message
        handler.sendMessage(
                handler.obtainMessage(
                        MSG_FRAME_AVAILABLE,
                        (int) (timestampNanos >> 32),
                        (int) timestampNanos
                )
        );
    }

    /**
     * Passes a timestamp only; the frame content comes from whatever the renderer draws.
     */
    public void onFrameTimestamp(long timestampNanos) {

        onFrameAvailable(0, timestampNanos, 0, 0);
    }

    /**
     * Encoder 是工作在一个 Thread 中的，利用 Handler 来发送相应的 Message，来做对应任务的处理
     */
    public void startRecording(EncoderConfig config) {
        Logger.logDebug("Encoder: startRecording()");

        // 开启录制线程
        synchronized (mSyncObject) {
            // A second call while the thread runs is ignored, and its config is never applied.
            if (mRecording) {
                Logger.logWarning("Encoder thread already running");
                return;
            }
            mRecording = true;
            new Thread(this, "TextureMovieEncoder").start();
            // Waits until run() has created mHandler. Interrupts are swallowed, so the loop keeps
            // waiting; after it, the config is posted for setupEncoder.
            while (!mReady) {
                try {
                    mSyncObject.wait();
                } catch (InterruptedException ie) {
                    // ignore
                }
            }
        }

        // 开启录制操作
        mHandler.sendMessage(mHandler.obtainMessage(MSG_START_RECORDING, config));
    }

    /**
     * Must follow startRecording. If no thread was ever started, the wait below lasts until some
     * startRecording brings one up.
     */
    public void stopRecording(FinishListener finishListener) {

        synchronized (mSyncObject) {
            while (!mReady) {
                try {
                    mSyncObject.wait();
                } catch (InterruptedException e) {
                    Logger.logException(e);
                }
            }
        }

        mFinishListener = finishListener;

        // 关闭录制操作
        mHandler.sendMessage(mHandler.obtainMessage(MSG_STOP_RECORDING));
        // The queue handles stop before quit, so the encoder is released before the looper ends
        // and run() resets the state.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_QUIT));
    }

    /**
     * Calls setPaused directly on the calling thread instead of posting MSG_PAUSE_RECORDING.
     */
    public void pauseRecording() {

        if (isRecording() && mVideoEncoder != null) {
            mVideoEncoder.setPaused(true);
        }
    }

    public void resumeRecording() {

        if (isRecording() && mVideoEncoder != null) {
            mVideoEncoder.setPaused(false);
        }
    }

    public boolean isRecording() {

        synchronized (mSyncObject) {
            return mRecording;
        }
    }

    @Override
    public void run() {

        // The looper must be prepared before the Handler is created, because the Handler binds to
        // this thread's looper.
        Looper.prepare();

        synchronized (mSyncObject) {
            mHandler = new EncoderHandler(this);
            mReady = true;
            mSyncObject.notify();
        }

        Looper.loop();

        Logger.logDebug("Encoder thread exiting");
        // Resetting the flags lets the next startRecording start a fresh thread.
        synchronized (mSyncObject) {
            mRecording = false;
            mReady = false;
            mHandler = null;
        }
    }

    /**
     * Holds the encoder weakly so queued messages don't keep it alive; once the encoder is
     * collected, messages are dropped.
     */
    private static class EncoderHandler extends Handler {

        private WeakReference<TextureMovieEncoder> mEncoderRef;

        public EncoderHandler(TextureMovieEncoder encoder) {
            mEncoderRef = new WeakReference<>(encoder);
        }

        @Override
        public void handleMessage(Message inputMessage) {

            int what = inputMessage.what;

            Logger.logDebug("what = " + what);

            Object obj = inputMessage.obj;

            TextureMovieEncoder encoder = mEncoderRef.get();
            if (encoder == null) {
                Logger.logWarning("EncoderHandler.handleMessage: encoder is null");
                return;
            }

            switch (what) {
                case MSG_START_RECORDING:
                    encoder.handleStartRecording((EncoderConfig) obj);
                    break;
                case MSG_STOP_RECORDING:
                    encoder.handleStopRecording();
                    break;
                case MSG_PAUSE_RECORDING:
                    encoder.handlePauseRecording();
                    break;
                case MSG_RESUME_RECORDING:
                    encoder.handleResumeRecording();
                    break;
                case MSG_FRAME_AVAILABLE:
                    // Rebuilds the split timestamp. The mask stops a negative low word from
                    // sign-extending: arg1=1 and arg2=-1 give 0x1FFFFFFFF, whereas without the
                    // mask the result would be -1.
                    long timestamp = (((long) inputMessage.arg1) << 32) |
                            (((long) inputMessage.arg2) & 0xffffffffL);
                    encoder.handleFrameAvailable(timestamp);
                    break;
                case MSG_SHARED_CONTEXT_UPDATED:
                    encoder.handleSharedContextUpdated((EGLContext) inputMessage.obj);
                    break;
                case MSG_QUIT:
                    Looper looper = Looper.myLooper();
                    if (looper != null) {
                        // Quitting the looper ends Looper.loop() in run(), which then clears the
                        // state.
                        looper.quit();
                    }
                    break;
                default:
                    throw new RuntimeException("Unhandled msg what=" + what);
            }
        }
    }

    /**
     * Called once recording has ended, or right away from stop handling when setup had failed.
     */
    public static interface FinishListener {
        public void onFinish();
    }
}
